/*
 * Runnable whose kind picks the action on its DialogHost: kind 0 notifies the host's dismiss
 * listener, and any other kind acts only when the host already holds a ConfigState.
 */
package listeners;

import state.ConfigState;

public final class DialogTask implements Runnable {

    public final int kind;
    public final DialogHost owner;

    public DialogTask(DialogHost owner, int kind) {
            this.kind = kind;
            this.owner = owner;
        }
    
        @Override
        public void run() {
            switch (this.kind) {
                case 0:
                    // The dismiss listener receives null rather than a dialog, so it cannot rely
                    // on its argument.
                    this.owner.dismissListener.onDismiss(null);
                    return;
                default:
                    if (this.owner.configState != null) {
                        if (this.owner.configState == null) {
                            ConfigState configState = new ConfigState(18, false);
                            Object placeholder = DialogHost.placeholder;
                            configState.first = placeholder;
                            configState.second = placeholder;
                            configState.third = placeholder;
                            this.owner.configState = configState;
                        }
                        // getClass only dereferences configState, so a null value would fail here
                        // with NullPointerException.
                        this.owner.configState.getClass();
                        return;
                    }
                    return;
            }
        }
}
