/*
 * Integer-range and null-first comparison helpers.
 */
package util;

import ranges.IntSpan;

public abstract class Ordering {

    // The integers from start up to, but not including, end.
    public static IntSpan until(int start, int end) {
        // until(0, 3) gives 0, 1, 2, and until(3, 3) gives the span 3 to 2, which is empty.
        return new IntSpan(start, end - 1);
    }

    // Null sorts before any value.
    public static int compareValues(Comparable first, Comparable second) {
        // The identity check also makes two nulls equal.
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }
}
