/*
 * Forwards delivered values to a ConfigState: kind 0 refreshes orientation for any value, and
 * other kinds refresh layout only at one memory-trim level.
 */
package listeners;

import android.content.ComponentCallbacks2;

import callbacks.ValueConsumer;

import state.ConfigState;

public final class ConfigConsumer implements ValueConsumer {

    public final int kind;
    public final ConfigState owner;

    public ConfigConsumer(ConfigState owner, int kind) {
            this.kind = kind;
            this.owner = owner;
        }
    
        @Override
        public void accept(Object obj) {
            switch (this.kind) {
                case 0:
                    this.owner.refreshOrientation(false);
                    return;
                default:
                    // Other kinds expect an Integer, so a value of another type fails with
                    // ClassCastException. Levels other than TRIM_MEMORY_COMPLETE are ignored.
                    if (((Integer) obj).intValue() == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                        this.owner.refreshLayout(false);
                        return;
                    }
                    return;
            }
        }
}
