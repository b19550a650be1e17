/*
 * Lets a raw array be walked as an Iterable.
 */
package collections;

import java.util.Arrays;
import java.util.Iterator;

// A sequence over the items of an array.
public final class ArraySequence implements Iterable {
    public final int kind;
    public final Object[] items;

    public ArraySequence(int kind, Object[] items) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public Iterator iterator() {
        // Arrays.asList is a view, not a copy, so later writes to items show up and remove throws.
        return Arrays.asList(items).iterator();
    }
}
