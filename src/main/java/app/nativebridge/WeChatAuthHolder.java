package app.nativebridge;

import android.os.Handler;
import android.os.Looper;

import channel.ResultCallback;

// Pending WeChat sign-in callback and the state it was requested with.
public abstract class WeChatAuthHolder {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ResultCallback callback;
    public static String pendingState;
}
