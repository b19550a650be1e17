/*
 * Copies any Iterable into a new, mutable collection; sortedWith builds on toList.
 */
package collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class CollectionHelper {

    public static <T> Set<T> toSet(Iterable<T> items) {
        // LinkedHashSet keeps first-seen order, and a later equal item is dropped.
        Set<T> set = new LinkedHashSet<>();
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            list.add(item);
        }
        return list;
    }

    // A sorted copy; equal items keep their order.
    public static <T> List<T> sortedWith(Iterable<T> items, Comparator<? super T> comparator) {
        // Sorting a fresh ArrayList leaves the source untouched, even when the source is
        // read-only.
        List<T> list = toList(items);
        list.sort(comparator);
        return list;
    }
}
