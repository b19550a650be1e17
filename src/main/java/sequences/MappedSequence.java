/*
 * Chooses its behaviour by kind only when iterator is called, and casts function to the type that
 * kind needs, so a mismatch fails at iteration, not at construction.
 */
package sequences;

import collections.CollectionHelper;

import java.util.Comparator;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

// Kind 1 maps each item of the source with a Function1; kind 0 sorts the items with a Comparator.
public final class MappedSequence implements Iterable {
    public final Iterable source;
    public final Object function;
    public final int kind;

    public MappedSequence(Iterable source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        // Sorting is eager: each iterator call copies and sorts the whole source.
        if (kind == 0) {
            return CollectionHelper.sortedWith(source, (Comparator) function).iterator();
        }
        final Iterator items = source.iterator();
        // Any kind other than 0 maps lazily, running function once per next call.
        return new Iterator() {
            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public Object next() {
                return ((Function1) function).invoke(items.next());
            }
        };
    }
}
