/*
 * A null test that returns a boxed Boolean, the type FilteredIterator compares its answers with.
 */
package sequences;

import kotlin.jvm.functions.Function1;

// Answers whether its argument is null; a FilteredSequence that keeps the false answers drops nulls.
public final class IsNull implements Function1 {
    public final int kind;

    public IsNull(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        return value == null;
    }
}
