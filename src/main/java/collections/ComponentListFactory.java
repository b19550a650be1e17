/*
 * Views a component-name array as a fixed-size list that writes through to the array.
 */
package collections;

import android.content.ComponentName;

import java.util.Arrays;
import java.util.List;

public abstract class ComponentListFactory {

    public static List<ComponentName> listOf(ComponentName[] components) {
        return Arrays.asList(components);
    }
}
