/*
 * Reads from the sequence's source only as far as it must to find the next kept item, and buffers
 * that item in nextItem until next hands it out.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator implements Iterator {
    public final FilteredSequence sequence;
    public final Iterator source;
    /**
     * ready marks that nextItem holds a kept item not yet returned, so repeated hasNext calls read
     * nothing more.
     */
    private boolean ready;
    private Object nextItem;

    public FilteredIterator(FilteredSequence sequence) {
        this.sequence = sequence;
        this.source = sequence.source.iterator();
    }

    @Override
    public boolean hasNext() {
        while (!ready && source.hasNext()) {
            Object item = source.next();
            // The predicate's boxed answer is compared with equals, so a null or non-Boolean
            // answer drops the item.
            if (Boolean.valueOf(sequence.keepWhen).equals(sequence.predicate.invoke(item))) {
                nextItem = item;
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Clearing ready makes the next hasNext read from the source again.
        ready = false;
        return nextItem;
    }
}
