/*
 * Asserts nothing, so it fails only if a call throws. Each printed line pairs a call with
 * Reply.toString, which shows the error code, notImplemented or the success value.
 */
package top.galmetor.app;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start example: launches MainActivity and plays the Dart side, printing the replies
 * to a few channel calls. Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("channels: " + activity.methodHandlers.keySet() + " " + activity.streamHandlers.keySet());
        print(activity, "galmetor/native_observability", "getDeviceBucket", null);
        print(activity, "galmetor/payment", "isAvailable", Collections.singletonMap("provider", "alipay"));
        print(activity, "galmetor/wechat_auth", "authorize", null);
        // SignInAndPaymentTest expects invalid_url for an http URL, so this call prints an error.
        print(activity, "galmetor/alipay_auth", "open", Collections.singletonMap("url", "http://example.com/"));
        // LinkedHashMap keeps insertion order, so the printed arguments appear in the order they
        // were put.
        Map<String, Object> consent = new LinkedHashMap<>();
        consent.put("userInitiated", true);
        consent.put("privacyConsentGranted", true);
        consent.put("backgroundLocationGranted", true);
        print(activity, "galmetor/oem_settings", "open", consent);
        print(activity, "galmetor/push", "readOpenedNotification", Collections.singletonMap("privacyConsentGranted", true));
        print(activity, "galmetor/voice", "stopRecording", null);
    }

    private static void print(MainActivity activity, String channel, String method, Map<String, Object> arguments) {
        // An answer that arrives after the call returns, such as an Alipay payment's, prints as
        // "success null".
        System.out.println(channel + " " + method + " " + arguments + " -> " + Reply.call(activity, channel, method, arguments));
    }
}
