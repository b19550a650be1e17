/*
 * Drives MainActivity's sign-in and payment channels through Reply and through the WeChat entry
 * activity. Alipay payments answer from another thread, so awaitReply keeps running the main
 * looper until the single answer arrives. WeChat responses go straight into WXEntryActivity.onResp
 * after respond parks a Reply in the static holder for that kind of response. Those holders
 * outlive each activity, so clearHolders empties them after every test.
 */
package top.galmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.nativebridge.AlipayCallbackHolder;
import app.nativebridge.WeChatAuthHolder;
import app.nativebridge.WeChatPayHolder;
import top.galmetor.app.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInAndPaymentTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void clearHolders() {
        AlipayCallbackHolder.pendingCallback = null;
        WeChatAuthHolder.callback = null;
        WeChatAuthHolder.pendingState = null;
        WeChatPayHolder.callback = null;
    }

    private Reply call(String channel, String method, Map<String, Object> arguments) {
        return Reply.call(activity, channel, method, arguments);
    }

    private Reply pay(String provider, Object orderString) {
        // Builds arguments of the form {provider, payload: {orderString}}.
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("provider", provider);
        arguments.put("payload", Collections.singletonMap("orderString", orderString));
        return call("galmetor/payment", "pay", arguments);
    }

    // The payment thread posts its answer to the main looper; run the looper until it arrives.
    private static void awaitReply(Reply reply) throws InterruptedException {
        // Up to 500 rounds of 10 ms each, about five seconds. Each round runs whatever the main
        // looper has queued, and exactly one answer must have arrived by the end.
        for (int i = 0; i < 500 && reply.count == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, reply.count);
    }

    @Test
    public void weChatSignInIsNotConfigured() {
        assertEquals(false, call("galmetor/wechat_auth", "isAvailable", null).value);
        assertEquals("not_configured", call("galmetor/wechat_auth", "authorize", null).errorCode);
        // logout is expected to be a method this channel does not handle.
        assertTrue(call("galmetor/wechat_auth", "logout", null).notImplemented);
    }

    @Test
    public void alipayOpenStartsTheBrowserForAllowedUrlsOnly() {
        // The https Alipay auth host is accepted with or without the default :443, and so is the
        // exact privacy-policy path.
        String[] allowed = {
                "https://openauth.alipay.com/oauth2/publicAppAuthorize.htm?app_id=1",
                "https://openauth.alipay.com:443/x",
                "https://sampleapp.example/sampleapp/legal/privacy-policy"};
        for (String url : allowed) {
            Reply reply = call("galmetor/alipay_auth", "open", Collections.singletonMap("url", url));
            assertEquals(url, 1, reply.count);
            assertNull(url, reply.errorCode);
            // Each accepted URL must start one ACTION_VIEW. Taking it here lets the final check
            // see whether any refused URL started something.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // Each refused URL differs from an accepted form in one way: the http scheme, a
        // non-default port, another host, a query, a fragment, user info, or another legal path.
        String[] refused = {
                "http://openauth.alipay.com/", "https://openauth.alipay.com:8443/", "https://evil.example/",
                "https://sampleapp.example/sampleapp/legal/privacy-policy?x=1",
                "https://sampleapp.example/sampleapp/legal/privacy-policy#top",
                "https://user@sampleapp.example/sampleapp/legal/user-agreement",
                "https://sampleapp.example/sampleapp/legal/other"};
        for (String url : refused) {
            assertEquals(url, "invalid_url", call("galmetor/alipay_auth", "open", Collections.singletonMap("url", url)).errorCode);
        }
        // Missing arguments give a null url and the same invalid_url answer.
        assertEquals("invalid_url", call("galmetor/alipay_auth", "open", null).errorCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void availabilityAndUnconfiguredProviders() {
        assertEquals(false, call("galmetor/payment", "isAvailable", Collections.singletonMap("provider", "wechat")).value);
        assertEquals(true, call("galmetor/payment", "isAvailable", Collections.singletonMap("provider", "alipay")).value);
        // An unknown provider is reported as unavailable rather than as an error.
        assertEquals(false, call("galmetor/payment", "isAvailable", Collections.singletonMap("provider", "card")).value);
        assertEquals("not_configured", pay("wechat", "x").errorCode);
        assertEquals("not_configured", pay("card", "x").errorCode);
    }

    @Test
    public void alipayPaymentAnswersUnpaidOnTheMainThread() throws InterruptedException {
        Reply reply = pay("alipay", "app_id=1&biz_content=%7B%7D&sign=abc");
        // There is no answer yet because the payment answers from another thread later. A second
        // pay made meanwhile is refused with in_progress.
        assertEquals(0, reply.count);
        assertEquals("in_progress", pay("alipay", "app_id=2").errorCode);
        awaitReply(reply);
        assertSame(Looper.getMainLooper().getThread(), reply.thread);
        // The status is the one that PayTask.payV2 always returns.
        assertEquals("6001", ((Map) reply.value).get("resultStatus"));
        assertNull(AlipayCallbackHolder.pendingCallback);
    }

    @Test
    public void alipayPaymentRejectsBadOrdersAndReportsFailures() throws InterruptedException {
        // Blank and null order strings, and one of 32,769 characters, are refused synchronously.
        // 32,768 characters is the longest length accepted.
        assertEquals("invalid_payload", pay("alipay", "  ").errorCode);
        assertEquals("invalid_payload", pay("alipay", null).errorCode);
        assertEquals("invalid_payload", pay("alipay", new String(new char[32769]).replace('\0', 'a')).errorCode);
        Reply longest = pay("alipay", new String(new char[32768]).replace('\0', 'a'));
        awaitReply(longest);
        assertNull(longest.errorCode);
        // "%zz" is not a valid percent escape, so URLDecoder.decode in PayTask.payV2 throws
        // IllegalArgumentException, and the test expects alipay_error with the pending callback
        // cleared.
        Reply failing = pay("alipay", "sign=%zz");
        awaitReply(failing);
        assertEquals("alipay_error", failing.errorCode);
        assertNull(AlipayCallbackHolder.pendingCallback);
    }

    private static Reply respond(BaseResp response) {
        Reply reply = new Reply();
        // Sign-in responses (type 1) go to the auth holder with "state-1" as the pending state.
        // Any other type goes to the pay holder.
        if (response.getType() == 1) {
            WeChatAuthHolder.callback = reply;
            WeChatAuthHolder.pendingState = "state-1";
        } else {
            WeChatPayHolder.callback = reply;
        }
        // create() is enough before onResp. The entry activity must finish itself, and idle runs
        // any answer it posts to the main looper.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(response);
        assertTrue(entry.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    private static SendAuth.Resp auth(int errCode, String state, String code) {
        SendAuth.Resp response = new SendAuth.Resp();
        response.errCode = errCode;
        response.state = state;
        response.code = code;
        return response;
    }

    private static PayResp payment(int errCode) {
        PayResp response = new PayResp();
        response.errCode = errCode;
        return response;
    }

    @Test
    public void weChatSignInResponseReachesThePendingReply() {
        Reply reply = respond(auth(0, "state-1", "code-9"));
        assertEquals(Collections.singletonMap("code", "code-9"), reply.value);
        assertNull(WeChatAuthHolder.callback);
        assertNull(WeChatAuthHolder.pendingState);
    }

    @Test
    public void weChatResponsesMapEachOutcome() {
        // A state-2 response against the pending state-1 gives state_mismatch even with a valid
        // code, and a code of " " counts as empty. For payments, 0 gives {submitted: true}.
        assertEquals("state_mismatch", respond(auth(0, "state-2", "code-9")).errorCode);
        assertEquals("empty_code", respond(auth(0, "state-1", " ")).errorCode);
        assertEquals("cancelled", respond(auth(-2, "state-1", "code-9")).errorCode);
        assertEquals("denied", respond(auth(-4, "state-1", "code-9")).errorCode);
        assertEquals("wechat_error", respond(auth(-1, "state-1", "code-9")).errorCode);
        assertEquals(Collections.singletonMap("submitted", true), respond(payment(0)).value);
        assertEquals("cancelled", respond(payment(-2)).errorCode);
        assertEquals("wechat_error", respond(payment(-1)).errorCode);
    }

    @Test
    public void otherWeChatResponsesAreDropped() {
        Reply reply = new Reply();
        WeChatPayHolder.callback = reply;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // Type 2 is neither sign-in nor payment. The pending pay reply must stay unanswered and
        // held, while the activity still finishes.
        entry.onResp(new SendAuth.Resp() {
            @Override
            public int getType() {
                return 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(0, reply.count);
        assertSame(reply, WeChatPayHolder.callback);
    }
}
