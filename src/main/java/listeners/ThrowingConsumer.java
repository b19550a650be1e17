/*
 * Consumer that never accepts a value: both kinds throw NullPointerException for null (via throw
 * null) and ClassCastException for anything else.
 */
package listeners;

import callbacks.ValueConsumer;

import state.ConfigState;

public final class ThrowingConsumer implements ValueConsumer {

    public final int kind;

    public ThrowingConsumer(ConfigState configState, int kind) {
            this.kind = kind;
        }
    
        @Override
        public void accept(Object obj) {
            // The two branches are identical, so kind does not change the outcome.
            switch (this.kind) {
                case 0:
                    if (obj == null) {
                        throw null;
                    }
                    throw new ClassCastException();
                default:
                    if (obj == null) {
                        throw null;
                    }
                    throw new ClassCastException();
            }
        }
}
