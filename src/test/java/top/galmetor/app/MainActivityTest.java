/*
 * Checks that setting up MainActivity registers exactly the eight method channels, each with its
 * route id, and a NetworkMonitor for the connectivity stream.
 */
package top.galmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.nativebridge.NativeMethodRouter;
import app.network.NetworkMonitor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryChannelWithItsRoute() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] channels = {
                "galmetor/wechat_auth", "galmetor/alipay_auth", "galmetor/payment", "galmetor/ledger_file",
                "galmetor/native_observability", "galmetor/oem_settings", "galmetor/voice", "galmetor/push"};
        assertEquals(new HashSet<>(Arrays.asList(channels)), activity.methodHandlers.keySet());
        // Each router's routeId must equal the channel's index in the array, from wechat_auth at 0
        // to push at 7, so the array's order is part of the check.
        for (int routeId = 0; routeId < channels.length; routeId++) {
            assertEquals(routeId, ((NativeMethodRouter) activity.methodHandlers.get(channels[routeId])).routeId);
        }
        assertTrue(activity.streamHandlers.get("galmetor/connectivity") instanceof NetworkMonitor);
    }
}
