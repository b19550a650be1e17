/*
 * Filters lazily: nothing is read until iteration, and the predicate runs once per source item as
 * the iterator advances.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

// The items of the source for which the predicate answers keepWhen.
public final class FilteredSequence implements Iterable {
    public final Iterable source;
    public final boolean keepWhen;
    public final Function1 predicate;

    public FilteredSequence(Iterable source, boolean keepWhen, Function1 predicate) {
        this.source = source;
        this.keepWhen = keepWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        // Each call starts a new pass over a new source iterator.
        return new FilteredIterator(this);
    }
}
