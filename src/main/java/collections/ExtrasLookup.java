/*
 * Adapts a Bundle into a key-to-text function, so extras of any type can be read as strings.
 */
package collections;

import android.os.Bundle;

import kotlin.jvm.functions.Function1;

// Maps a key to that extra of the bundle as a string, or null when it is absent.
public final class ExtrasLookup implements Function1 {
    public final int kind;
    public final Bundle extras;

    public ExtrasLookup(int kind, Bundle extras) {
        this.kind = kind;
        this.extras = extras;
    }

    @Override
    public Object invoke(Object key) {
        // Bundle.get reads any value type; a non-String key fails the cast.
        Object value = extras.get((String) key);
        // Other types go through toString, so an int extra 7 gives "7".
        return value == null ? null : value.toString();
    }
}
