/*
 * Builds a mutable, insertion-ordered set in which a repeated element keeps its first position.
 */
package sets;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SetFactory {

    // A set of the elements in their given order.
    public static Set<String> setOf(String[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
