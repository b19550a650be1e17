/*
 * Small pass-throughs: a one-item list, and a permission check made on the given context.
 */
package compat;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public abstract class AndroidCompat {

    public static List listOf(Object item) {
        // The list is immutable and may hold null.
        return Collections.singletonList(item);
    }

    // 0 (PackageManager.PERMISSION_GRANTED) when this process holds the permission.
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
