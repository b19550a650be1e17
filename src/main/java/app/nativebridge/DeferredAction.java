/*
 * Runnable whose kind picks one deferred action: kind 0 fails any pending Alipay payment callback,
 * and other kinds each make a single static call.
 */
package app.nativebridge;

import channel.ResultCallback;

import io.sentry.android.core.internal.util.AndroidThreadChecker;
import io.sentry.android.ndk.SentryNdk;

public final class DeferredAction implements Runnable {
    public final int kind;

    public DeferredAction(int kind) {
        this.kind = kind;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                // The slot is cleared before reporting, so the callback is answered once, and a
                // later run finds nothing and returns silently.
                ResultCallback callback = AlipayCallbackHolder.pendingCallback;
                if (callback != null) {
                    AlipayCallbackHolder.pendingCallback = null;
                    callback.error("alipay_error", "Failed to invoke Alipay payment", null);
                    return;
                }
                return;
            case 1:
                AndroidThreadChecker.a();
                return;
            default:
                SentryNdk.a();
                return;
        }
    }
}
