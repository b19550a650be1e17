/*
 * Static slot for the pending Alipay callback, cleared once answered, with a main-looper handler.
 */
package app.nativebridge;

import android.os.Handler;
import android.os.Looper;

import channel.ResultCallback;

// Holds the pending Alipay result callback.
public abstract class AlipayCallbackHolder {
    public static ResultCallback pendingCallback;
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
