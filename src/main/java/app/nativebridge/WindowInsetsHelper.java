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
        return insets.getRoundedCorner(2);
    }

    public static RoundedCorner getBottomLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(3);
    }

    public static RoundedCorner getTopRightCorner(WindowInsets insets) {
        return insets.getRoundedCorner(1);
    }

    public static RoundedCorner getTopLeftCorner(WindowInsets insets) {
        return insets.getRoundedCorner(0);
    }

    public static void applyTransaction(AttachedSurfaceControl control, SurfaceControl.Transaction transaction) {
        control.applyTransactionOnDraw(transaction);
    }

    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }
}
