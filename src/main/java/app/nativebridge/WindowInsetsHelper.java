/*
 * Static one-call wrappers around platform methods added in API 31: the four rounded-corner
 * lookups, transaction application synced to drawing, and the Context-taking MediaRecorder
 * constructor. Callers must check the SDK level before calling them.
 */
package app.nativebridge;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.AttachedSurfaceControl;
import android.view.RoundedCorner;
import android.view.SurfaceControl;
import android.view.WindowInsets;

/**
 * Thin wrappers around newer platform calls.
 */
public abstract class WindowInsetsHelper {
    public static RoundedCorner getBottomRightCorner(WindowInsets insets) {
        // getRoundedCorner returns null when the display has no rounded corner at that position,
        // so callers must handle null.
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_LEFT);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    public static void applyTransaction(AttachedSurfaceControl control, SurfaceControl.Transaction transaction) {
        // The transaction is applied together with the next frame of this surface rather than
        // immediately.
        control.applyTransactionOnDraw(transaction);
    }

    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
