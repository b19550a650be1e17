/*
 * Drains any raw Iterable into a new list through CollectionHelper.toList.
 */
package sequences;

import collections.CollectionHelper;

import java.util.List;

public abstract class ExitStream {

    public static List toList(Iterable sequence) {
        return CollectionHelper.toList(sequence);
    }
}
