/*
 * One shared immutable empty list; any attempt to add to it throws.
 */
package collections;

import java.util.Collections;
import java.util.List;

public abstract class EmptyLists {
    public static final List EMPTY = Collections.emptyList();
}
