/*
 * Robolectric tests that call the activity's platform channels by name, checking replies and side
 * effects for vendor settings screens, voice recording and playback, opened-push notifications and
 * the connectivity event stream. Each test gets a newly set-up activity, and the static media
 * holders are cleared afterwards because they outlive it. Channel calls go through Reply.call,
 * whose reply carries a value, an error code and a count. Wherever work is posted to the main
 * thread, the tests idle the main looper by hand.
 */
package top.galmetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import app.nativebridge.MediaHolder;
import events.EventStreamHandler;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // setup() drives the activity through create, start and resume, so it is live before any
        // test calls into it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void clearHolders() {
        // These MediaHolder fields are static, so leftovers from one test would leak into the
        // next.
        MediaHolder.recorder = null;
        MediaHolder.outputFile = null;
        MediaHolder.player = null;
    }

    private Reply call(String channel, String method, Map<String, Object> arguments) {
        return Reply.call(activity, channel, method, arguments);
    }

    private Map<String, Object> consent(boolean background) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("userInitiated", true);
        arguments.put("privacyConsentGranted", true);
        // true stores a real Boolean and false stores the string "true";
        // settingsNeedConsentThenFallBack shows the string form is refused as consent.
        arguments.put("backgroundLocationGranted", background ? Boolean.TRUE : "true");
        return arguments;
    }

    private Map<?, ?> openSettings(Map<String, Object> arguments) {
        return (Map<?, ?>) call("galmetor/oem_settings", "open", arguments).value;
    }

    /**
     * Map.equals ignores order, so this HashMap matches a reply map built in any key order.
     */
    private static Map<String, Object> settingsReply(boolean opened, String vendor, String target) {
        Map<String, Object> reply = new HashMap<>();
        reply.put("opened", opened);
        reply.put("vendor", vendor);
        reply.put("target", target);
        return reply;
    }

    @Test
    public void vendorSettingsOpenTheFirstScreenThatStarts() {
        ShadowBuild.setManufacturer("Xiaomi");
        // With checkActivities on, starting an activity the package manager can't resolve throws,
        // so only registered screens can open.
        shadowOf(activity.getApplication()).checkActivities(true);
        ComponentName hidden = new ComponentName("com.miui.powerkeeper",
                "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(hidden);
        // Once the hidden-apps screen is registered, it is the one started and reported as
        // manufacturer_settings.
        assertEquals(settingsReply(true, "xiaomi", "manufacturer_settings"), openSettings(consent(true)));
        assertEquals(hidden, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsNeedConsentThenFallBack() {
        // A string consent flag and missing arguments both give the blocked reply, and nothing is
        // started.
        assertEquals(settingsReply(false, "blocked", "none"), openSettings(consent(false)));
        assertEquals(settingsReply(false, "blocked", "none"), openSettings(null));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowBuild.setManufacturer("Google");
        // The brand alone selects the vendor even when the manufacturer differs; with no vendor
        // screen registered and checking on, nothing opens.
        ShadowBuild.setBrand("redmi");
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(settingsReply(false, "xiaomi", "none"), openSettings(consent(true)));
        ShadowBuild.setBrand("google");
        ResolveInfo battery = new ResolveInfo();
        battery.activityInfo = new ActivityInfo();
        battery.activityInfo.packageName = "com.android.settings";
        battery.activityInfo.name = "Battery";
        // Once the battery-optimization intent resolves, the generic android fallback opens it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), battery);
        assertEquals(settingsReply(true, "android", "battery_optimization"), openSettings(consent(true)));
        // With checking turned off, the same consent yields app_details instead.
        shadowOf(activity.getApplication()).checkActivities(false);
        assertEquals(settingsReply(true, "android", "app_details"), openSettings(consent(true)));
    }

    /**
     * Writes size zero bytes, so the recording file has a known non-zero length for the stop
     * checks.
     */
    private static void write(File file, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void voiceNoteIsRecordedAndPlayed() throws IOException {
        // Without RECORD_AUDIO the start is refused; after the grant it succeeds, and a second
        // start while recording reports in_progress.
        assertEquals("permission_denied", call("galmetor/voice", "startRecording", null).errorCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertNull(call("galmetor/voice", "startRecording", null).errorCode);
        assertEquals("in_progress", call("galmetor/voice", "startRecording", null).errorCode);
        File recording = MediaHolder.outputFile;
        // Recordings go to a private_voice folder under the cache directory.
        assertEquals(new File(activity.getCacheDir(), "private_voice"), recording.getParentFile());
        // 100 bytes make the file non-empty; voiceEdgeCases shows that an empty file is rejected
        // at stop.
        write(recording, 100);

        Map<?, ?> stopped = (Map<?, ?>) call("galmetor/voice", "stopRecording", null).value;
        assertEquals(recording.getAbsolutePath(), stopped.get("path"));
        assertEquals("audio/mp4", stopped.get("mimeType"));
        // Even with no time passing in the test, the reported duration is 1000 ms.
        assertEquals(1000L, stopped.get("durationMs"));
        // A second stop, with nothing recording, reports not_recording.
        assertEquals("not_recording", call("galmetor/voice", "stopRecording", null).errorCode);

        // Registers the file with the shadow player as 1000 ms long, so preparing and starting it
        // succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertNull(call("galmetor/voice", "play", Collections.singletonMap("path", recording.getAbsolutePath())).errorCode);
        MediaPlayer player = MediaHolder.player;
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Completion releases the player: the holder is cleared and the shadow reaches END.
        shadowOf(player).invokeCompletionListener();
        assertNull(MediaHolder.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void voiceEdgeCases() throws IOException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("galmetor/voice", "startRecording", null);
        // Stopping with an empty output file gives empty_recording.
        assertEquals("empty_recording", call("galmetor/voice", "stopRecording", null).errorCode);
        call("galmetor/voice", "startRecording", null);
        File cancelled = MediaHolder.outputFile;
        write(cancelled, 10);
        // Cancel deletes the file and clears the recorder, and a second cancel still succeeds
        // without an error.
        assertEquals(1, call("galmetor/voice", "cancelRecording", null).count);
        assertFalse(cancelled.exists());
        assertNull(MediaHolder.recorder);
        assertNull(call("galmetor/voice", "cancelRecording", null).errorCode);

        call("galmetor/voice", "startRecording", null);
        write(MediaHolder.outputFile, 10);
        // Moving the start back by 600000 ms (ten minutes) still reports 120000 ms, so longer
        // recordings come back at two minutes.
        MediaHolder.startTimeMillis -= 600_000L;
        assertEquals(120000L, ((Map<?, ?>) call("galmetor/voice", "stopRecording", null).value).get("durationMs"));

        File outside = new File(activity.getFilesDir(), "x.m4a");
        write(outside, 10);
        // This path uses .. to climb out of the cache folder into the files folder; it is refused
        // as invalid_path even though the file exists, and a missing path is refused the same way.
        String escaping = activity.getCacheDir() + "/../" + activity.getFilesDir().getName() + "/x.m4a";
        assertEquals("invalid_path", call("galmetor/voice", "play", Collections.singletonMap("path", escaping)).errorCode);
        assertEquals("invalid_path", call("galmetor/voice", "play", null).errorCode);
        // Stopping playback with nothing playing succeeds with count 1 and no error.
        Reply stop = call("galmetor/voice", "stopPlayback", null);
        assertEquals(1, stop.count);
        assertNull(stop.errorCode);
    }

    /**
     * Delivers an opened-notification payload through onNewIntent under the given extra key.
     */
    private void openPush(String key, String eventId, Object deepLink) throws Exception {
        JSONObject payload = new JSONObject().put("eventId", eventId).put("deepLink", deepLink);
        controller.newIntent(new Intent().putExtra(key, payload.toString()));
    }

    private Reply push(String method, String key, String value) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("privacyConsentGranted", true);
        arguments.put(key, value);
        return call("galmetor/push", method, arguments);
    }

    @Test
    public void openedPushIsReadUntilAcknowledged() throws Exception {
        // Both extra keys are accepted; the deep link is trimmed, and JSON null turns into a null
        // deep link.
        openPush("custom_content", "event-00001", " app://ledger/1 ");
        openPush("customContent", "event-00002", JSONObject.NULL);
        Map<String, Object> first = new HashMap<>();
        first.put("eventId", "event-00001");
        first.put("deepLink", "app://ledger/1");
        // Reading doesn't consume: the oldest entry stays until it is acknowledged.
        assertEquals(first, push("readOpenedNotification", "x", null).value);
        assertEquals(first, push("readOpenedNotification", "x", null).value);
        // event-00002 is queued but not at the head, so acking it returns false and both entries
        // remain.
        assertEquals(false, push("ackOpenedNotification", "eventId", "event-00002").value);
        assertEquals(true, push("ackOpenedNotification", "eventId", "event-00001").value);
        Map<String, Object> second = new HashMap<>();
        second.put("eventId", "event-00002");
        second.put("deepLink", null);
        assertEquals(second, push("readOpenedNotification", "x", null).value);
        assertEquals(true, push("ackOpenedNotification", "eventId", "event-00002").value);
        // After both acks the queue is empty, and a read gives null.
        assertNull(push("readOpenedNotification", "x", null).value);
    }

    @Test
    public void pushQueueRulesAndConsent() throws Exception {
        openPush("custom_content", "short", null);
        // An extra that isn't JSON is ignored without failing the intent.
        controller.newIntent(new Intent().putExtra("custom_content", "not json"));
        // Queues event-00010 through event-00021 and then event-00021 again; only the newest ten,
        // 00012 to 00021, are read, so the repeat takes no extra slot.
        for (int i = 0; i < 12; i++) {
            openPush("custom_content", "event-000" + (10 + i), null);
        }
        openPush("custom_content", "event-00021", null);
        List<Object> read = new ArrayList<>();
        Object opened;
        // Reads and acks until the queue is empty, collecting the ids in order.
        while ((opened = push("readOpenedNotification", "x", null).value) != null) {
            String eventId = (String) ((Map<?, ?>) opened).get("eventId");
            read.add(eventId);
            push("ackOpenedNotification", "eventId", eventId);
        }
        assertEquals(Arrays.asList("event-00012", "event-00013", "event-00014", "event-00015", "event-00016",
                "event-00017", "event-00018", "event-00019", "event-00020", "event-00021"), read);

        // Consent given as the string "true" is refused for every consent-guarded push method.
        for (String method : new String[]{"readOpenedNotification", "ackOpenedNotification", "bindAccount"}) {
            assertEquals(method, "privacy_consent_required",
                    call("galmetor/push", method, Collections.singletonMap("privacyConsentGranted", "true")).errorCode);
        }
        assertEquals(false, call("galmetor/push", "isAvailable", null).value);
        // These two ids fail validation as invalid_account, while the u_ id passes it and then
        // fails with not_configured.
        assertEquals("invalid_account", push("bindAccount", "userId", "12345678901234567890").errorCode);
        assertEquals("invalid_account", push("unbindAccount", "userId", "user id with spaces 123").errorCode);
        assertEquals("not_configured", push("bindAccount", "userId", "u_1234567890abcdefghij").errorCode);
        assertEquals("not_configured", push("unbindAccount", "userId", "u_1234567890abcdefghij").errorCode);
    }

    /**
     * Builds capabilities that hold exactly the given transports.
     */
    private static NetworkCapabilities transports(int... types) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        for (int type : types) {
            shadowOf(capabilities).addTransportType(type);
        }
        return capabilities;
    }

    @Test
    public void connectivityStreamFollowsTheNetwork() {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        Network network = manager.getActiveNetwork();
        shadowOf(manager).setNetworkCapabilities(network, transports(NetworkCapabilities.TRANSPORT_WIFI));
        List<Object> events = new ArrayList<>();
        EventStreamHandler stream = activity.streamHandlers.get("galmetor/connectivity");
        // Listening emits the current network's types once the main looper runs.
        stream.onListen(null, events::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Arrays.asList("wifi")), events);

        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        // A capability change emits again; cellular plus VPN comes out as vpn, mobile, the order
        // ConnectivityProvider checks them in.
        callback.onCapabilitiesChanged(network, transports(NetworkCapabilities.TRANSPORT_CELLULAR,
                NetworkCapabilities.TRANSPORT_VPN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("vpn", "mobile"), events.get(1));

        shadowOf(manager).setNetworkCapabilities(network, null);
        callback.onLost(network);
        // After onLost nothing is emitted by 499 ms; at 500 ms the delayed recheck finds no
        // capabilities and emits none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(2, events.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("none"), events.get(2));

        // Cancelling the stream unregisters its network callback.
        stream.onCancel();
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
    }
}
