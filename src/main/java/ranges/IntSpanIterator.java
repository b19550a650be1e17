/*
 * Counts by step; hasNext and nextValue carry all of its state between calls.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Steps from first to last; callers may also step it by hand through its fields.
public final class IntSpanIterator implements Iterator<Integer> {
    public final int last;
    public final int step;
    public boolean hasNext;
    public int nextValue;

    public IntSpanIterator(int first, int last, int step) {
        this.last = last;
        this.step = step;
        // A positive step needs first <= last, and a zero or negative step needs first >= last;
        // (1, 3, 1) yields 1, 2, 3.
        this.hasNext = step > 0 ? first <= last : first >= last;
        // An empty iterator parks nextValue at last, so next takes the value == last branch and
        // throws.
        this.nextValue = hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public Integer next() {
        int value = nextValue;
        // Stopping at last without adding step keeps a span that ends at Integer.MAX_VALUE from
        // overflowing.
        if (value == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            nextValue += step;
        }
        return value;
    }
}
