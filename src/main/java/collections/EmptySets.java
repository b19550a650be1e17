/*
 * One shared immutable empty set; any attempt to add to it throws.
 */
package collections;

import java.util.Collections;
import java.util.Set;

public abstract class EmptySets {
    public static final Set EMPTY = Collections.emptySet();
}
