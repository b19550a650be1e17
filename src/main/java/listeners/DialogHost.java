/*
 * Holds a dismiss listener and config state in mutable fields, plus one shared placeholder object
 * that equals only itself.
 */
package listeners;

import android.content.DialogInterface;

import state.ConfigState;

public final class DialogHost {
    public static final Object placeholder = new Object();

    public DialogInterface.OnDismissListener dismissListener;
    public ConfigState configState;
}
