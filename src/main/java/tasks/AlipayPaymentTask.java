/*
 * Carries one order to the payment SDK's PayTask on the thread that runs this task, then returns
 * every outcome to the main thread through the shared holder's handler.
 */
package tasks;

import app.nativebridge.AlipayCallbackHolder;
import app.nativebridge.DeferredAction;

import channel.ResultCallback;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import top.galmetor.app.MainActivity;

/**
 * Runs one Alipay payment off the main thread and answers the pending callback on the main thread.
 */
public final class AlipayPaymentTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String order;

    public AlipayPaymentTask(int kind, MainActivity activity, String order) {
        this.kind = kind;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public void run() {
        // Final so that the posted lambda can capture the payment result map.
        final Map<String, String> payResult;
        try {
            payResult = new PayTask(activity).payV2(order, true);
        } catch (Exception failure) {
            // A failure posts a DeferredAction of kind 0 in place of the success path, and this
            // task stops.
            AlipayCallbackHolder.mainHandler.post(new DeferredAction(0));
            return;
        }
        AlipayCallbackHolder.mainHandler.post(() -> {
            // Taking and clearing the callback in one main-thread step answers it at most once
            // from here; if it was already cleared, the result is dropped.
            ResultCallback callback = AlipayCallbackHolder.pendingCallback;
            AlipayCallbackHolder.pendingCallback = null;
            if (callback != null) {
                callback.success(payResult);
            }
        });
    }
}
