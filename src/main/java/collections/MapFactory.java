/*
 * Builds ordered maps from key-value pairs and presizes the table, so filling it never triggers a
 * resize.
 */
package collections;

import core.ValuePair;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapFactory {

    // A map of the pairs in their given order; each pair's first value is its key.
    public static Map<String, Object> mapOf(ValuePair... pairs) {
        Map<String, Object> map = new LinkedHashMap<>(mapCapacity(pairs.length));
        for (ValuePair pair : pairs) {
            // A repeated key keeps its first position but takes the later value.
            map.put((String) pair.first, pair.second);
        }
        return map;
    }

    // A hash capacity that holds expectedSize entries at the default load factor without growing.
    public static int mapCapacity(int expectedSize) {
        // For 4 pairs, 4 / 0.75 + 1 = 6.33, which casts to 6; for 2 pairs the result is 3.
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }
}
