/*
 * Iterates the span with an IntSpanIterator of step 1, counting upward.
 */
package ranges;

import java.util.Iterator;

// The integers from first to last, both included.
public class IntSpan implements Iterable<Integer> {
    public final int first;
    public final int last;

    public IntSpan(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public Iterator<Integer> iterator() {
        // When first exceeds last the span is empty, so (5, 4) yields nothing.
        return new IntSpanIterator(first, last, 1);
    }
}
