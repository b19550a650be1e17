/*
 * Runnable that delivers one WeChat response to the waiting callback: kind 0 settles a sign-in
 * request, and any other kind settles a payment. Each branch takes the callback from its holder
 * and clears the holder before reporting. As a result, a response answers at most one request, and
 * a response that arrives with no pending callback is ignored.
 */
package app.nativebridge;

import channel.ResultCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import text.StringUtils;

import java.util.Collections;

public final class WeChatResponseTask implements Runnable {
    public final int kind;
    public final BaseResp response;

    public WeChatResponseTask(BaseResp response, int kind) {
        this.kind = kind;
        this.response = response;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                ResultCallback callback = WeChatAuthHolder.callback;
                if (callback != null) {
                    // The expected state is read before the holder is cleared, since clearing also
                    // drops it.
                    String expectedState = WeChatAuthHolder.pendingState;
                    WeChatAuthHolder.callback = null;
                    WeChatAuthHolder.pendingState = null;
                    BaseResp baseResp = this.response;
                    int i = baseResp.errCode;
                    // Denied and cancelled each get their own error code. Any other non-OK code
                    // becomes "wechat_error" with the numeric code in the message.
                    if (i != BaseResp.ErrCode.ERR_AUTH_DENIED) {
                        if (i != BaseResp.ErrCode.ERR_USER_CANCEL) {
                            if (i != BaseResp.ErrCode.ERR_OK) {
                                callback.error(
                                        "wechat_error",
                                        "WeChat authorization failed: " + i,
                                        null);
                                break;
                            }
                            SendAuth.Resp resp =
                                    baseResp instanceof SendAuth.Resp
                                            ? (SendAuth.Resp) baseResp
                                            : null;
                            // A response that is not a SendAuth.Resp, or that has no state, yields
                            // "", which never matches a non-blank expected state.
                            String state = resp != null ? resp.state : null;
                            String returnedState = state == null ? "" : state;
                            // Success needs a non-blank expected state equal to the returned one.
                            // A missing expected state counts as a mismatch, so a response not
                            // tied to a stored state is rejected.
                            if (expectedState != null
                                    && !StringUtils.isBlank(expectedState)
                                    && returnedState.equals(expectedState)) {
                                String code = resp != null ? resp.code : null;
                                if (code == null) {
                                    code = "";
                                }
                                // A null code is turned into "" first, so both null and blank
                                // codes end in the "empty_code" error. Otherwise the code is
                                // returned as a one-entry map.
                                if (StringUtils.isBlank(code)) {
                                    callback.error(
                                            "empty_code",
                                            "WeChat authorization did not return code",
                                            null);
                                    break;
                                } else {
                                    callback.success(Collections.singletonMap("code", code));
                                    break;
                                }
                            }
                            callback.error(
                                    "state_mismatch",
                                    "WeChat authorization state does not match the pending request",
                                    null);
                            break;
                        } else {
                            callback.error(
                                    "cancelled",
                                    "User cancelled WeChat authorization",
                                    null);
                            break;
                        }
                    } else {
                        callback.error(
                                "denied",
                                "User denied WeChat authorization",
                                null);
                        break;
                    }
                }
                break;
            default:
                ResultCallback callback2 = WeChatPayHolder.callback;
                // Payment has no state check: OK reports {"submitted": true}, a user cancel
                // reports "cancelled", and every other code reports "wechat_error" with the code.
                if (callback2 != null) {
                    WeChatPayHolder.callback = null;
                    int i2 = this.response.errCode;
                    if (i2 != BaseResp.ErrCode.ERR_USER_CANCEL) {
                        if (i2 != BaseResp.ErrCode.ERR_OK) {
                            callback2.error(
                                    "wechat_error",
                                    "WeChat payment failed: " + i2,
                                    null);
                            break;
                        } else {
                            callback2.success(
                                    Collections.singletonMap(
                                            "submitted", Boolean.TRUE));
                            break;
                        }
                    } else {
                        callback2.error(
                                "cancelled",
                                "User cancelled WeChat payment",
                                null);
                        break;
                    }
                }
                break;
        }
    }
}
