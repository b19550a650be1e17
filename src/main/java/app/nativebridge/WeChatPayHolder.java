/*
 * Static slot for the pending WeChat payment callback, cleared once answered, plus a main-looper
 * handler.
 */
package app.nativebridge;

import android.os.Handler;
import android.os.Looper;

import channel.ResultCallback;

// Pending WeChat payment callback.
public abstract class WeChatPayHolder {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ResultCallback callback;
}
