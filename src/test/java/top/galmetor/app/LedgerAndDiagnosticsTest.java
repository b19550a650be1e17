/*
 * Drives MainActivity's ledger_file, voice and native_observability channels through Reply and
 * checks what the Dart side would receive. File picks are answered by calling onActivityResult
 * directly with content URIs served by the nested LedgerFiles provider, which maps the URI's last
 * path segment to a cache file and its display parameter to the reported name. Exit diagnostics
 * are seeded into Robolectric's ShadowActivityManager, and acknowledged ids are read back from
 * shared preferences. The static DocumentPicker fields outlive each activity, so they are cleared
 * after every test.
 */
package top.galmetor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import app.nativebridge.DocumentPicker;
import app.nativebridge.MediaHolder;

@RunWith(RobolectricTestRunner.class)
public class LedgerAndDiagnosticsTest {
    /**
     * Kept so that a test can drive the activity through pause, stop and destroy after setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Serves files of the cache folder under the display name given in the URI; "locked" is refused. */
    public static final class LedgerFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection and order and always returns one row, so _display_name
            // holds the display parameter as decoded by getQueryParameter, or null when it is
            // absent.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getQueryParameter("display")});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Throwing here gives the tests a permission_denied case.
            if (uri.getLastPathSegment().equals("locked")) {
                throw new SecurityException("no grant");
            }
            // A segment with no cache file behind it, such as missing.bin, makes open throw
            // FileNotFoundException, which is the read_failed case.
            return ParcelFileDescriptor.open(
                    new File(getContext().getCacheDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void start() {
        // setup() runs create, start and resume, so the channels are registered before any call.
        // The provider is registered under the authority that pickFile's URIs name.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Robolectric.setupContentProvider(LedgerFiles.class, "ledger.test");
    }

    @After
    public void clearHolders() {
        // These statics outlive the activity, so without this a pick left pending by one test
        // would still be held in the next.
        DocumentPicker.pendingCallback = null;
        DocumentPicker.allowImages = false;
    }

    private File cacheFile(String name, int size) throws IOException {
        // Writes size zero bytes into the cache folder, the same folder that LedgerFiles opens
        // from.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    // Picks (evidence or ledger) and answers the picker with the stored file under a display name.
    private Reply pickFile(boolean evidence, String stored, String display) {
        Reply reply = Reply.call(activity, "galmetor/ledger_file", evidence ? "pickRecoveryEvidence" : "pick", null);
        // Uri.encode keeps characters such as '/' inside the display parameter instead of letting
        // them become part of the path.
        Uri uri = Uri.parse("content://ledger.test/" + stored + "?display=" + Uri.encode(display));
        // -1 is Activity.RESULT_OK. Each pick must be answered exactly once.
        activity.onActivityResult(47031, -1, new Intent().setData(uri));
        assertEquals(1, reply.count);
        return reply;
    }

    @Test
    public void pickAnswersWithTheDisplayNameAndBytes() throws IOException {
        Reply reply = Reply.call(activity, "galmetor/ledger_file", "pick", null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(47031, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertArrayEquals(new String[]{"text/csv", "text/comma-separated-values",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        // A second pick while the first is still waiting is refused at once with in_progress, and
        // the first pick stays pending.
        assertEquals("in_progress", Reply.call(activity, "galmetor/ledger_file", "pick", null).errorCode);

        cacheFile("stored.bin", 3);
        // The display value decodes to "Exports/Q1.CSV". The expected name "Q1.CSV" shows that the
        // folder part is dropped and that an upper-case extension is still accepted.
        activity.onActivityResult(47031, -1,
                new Intent().setData(Uri.parse("content://ledger.test/stored.bin?display=Exports%2FQ1.CSV")));
        Map<?, ?> picked = (Map<?, ?>) reply.value;
        assertEquals("Q1.CSV", picked.get("name"));
        assertEquals(3, ((byte[]) picked.get("bytes")).length);
        // A later result for the same request code, here with no data, must not answer the
        // finished pick a second time.
        activity.onActivityResult(47031, -1, new Intent());
        assertEquals(1, reply.count);
    }

    @Test
    public void pickErrorsAndLimits() throws IOException {
        // 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over 5 MiB, which a ledger pick refuses.
        cacheFile("big.bin", 5 * 1024 * 1024 + 1);
        cacheFile("empty.bin", 0);
        cacheFile("small.bin", 3);
        assertEquals("file_too_large", pickFile(false, "big.bin", "big.csv").errorCode);
        // The same oversized file under a .pdf name gives unsupported_type and not file_too_large,
        // so for a ledger pick the type check wins over the size check.
        assertEquals("pdf", "unsupported_type", pickFile(false, "big.bin", "big.pdf").errorCode);
        assertEquals("empty_file", pickFile(false, "empty.bin", "a.csv").errorCode);
        assertEquals("permission_denied", pickFile(false, "locked", "a.csv").errorCode);
        assertEquals("read_failed", pickFile(false, "missing.bin", "a.csv").errorCode);

        // 200 'n' characters plus ".csv" make a 204-character name, which is expected back cut to
        // 128 characters.
        String longName = new String(new char[200]).replace('\0', 'n') + ".csv";
        assertEquals(128, ((String) ((Map<?, ?>) pickFile(false, "small.bin", longName).value).get("name")).length());

        // An evidence pick uses the same request code. It is cancelled below with result 0
        // (Activity.RESULT_CANCELED) and no intent, which must answer cancelled and leave the
        // picker free for the following pickFile calls.
        Reply evidence = Reply.call(activity, "galmetor/ledger_file", "pickRecoveryEvidence", null);
        List<String> types = Arrays.asList(shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(types.containsAll(Arrays.asList("application/pdf", "image/jpeg", "image/png")));
        activity.onActivityResult(47031, 0, null);
        assertEquals("cancelled", evidence.errorCode);
        // Evidence picks accept PDF and take the 5 MiB + 1 file that a ledger pick refused. Their
        // limit shows at 8 * 1024 * 1024 + 1 = 8,388,609 bytes.
        assertEquals("big.pdf", ((Map<?, ?>) pickFile(true, "big.bin", "big.pdf").value).get("name"));
        cacheFile("huge.bin", 8 * 1024 * 1024 + 1);
        assertEquals("file_too_large", pickFile(true, "huge.bin", "scan.png").errorCode);
        assertEquals("unsupported_type", pickFile(true, "small.bin", "scan.gif").errorCode);

        Reply noFile = Reply.call(activity, "galmetor/ledger_file", "pick", null);
        // RESULT_OK with an intent that carries no URI answers invalid_file.
        activity.onActivityResult(47031, -1, new Intent());
        assertEquals("invalid_file", noFile.errorCode);
    }

    @Test
    public void destroyEndsThePickRecordingAndPlayback() throws IOException {
        Reply pick = Reply.call(activity, "galmetor/ledger_file", "pick", null);
        // The grant comes before startRecording so that the call can succeed, and the test expects
        // no error from it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertNull(Reply.call(activity, "galmetor/voice", "startRecording", null).errorCode);
        File recording = MediaHolder.outputFile;
        MediaRecorder recorder = MediaHolder.recorder;
        // createNewFile returning true shows that nothing existed at the output path yet. Creating
        // the file lets the test check that destroy deletes it.
        assertTrue(recording.createNewFile());
        File voice = cacheFile("voice.m4a", 10);
        // Robolectric's ShadowMediaPlayer needs a data source registered before a player can use
        // it. MediaInfo(1000, 0) gives a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertNull(Reply.call(activity, "galmetor/voice", "play",
                Collections.singletonMap("path", voice.getAbsolutePath())).errorCode);
        MediaPlayer player = MediaHolder.player;

        // Follows the real lifecycle order. The asserts below expect destroy to answer, release
        // and delete everything that the calls above left open.
        controller.pause().stop().destroy();
        assertEquals("cancelled", pick.errorCode);
        assertNull(DocumentPicker.pendingCallback);
        assertNull(MediaHolder.recorder);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(MediaHolder.outputFile);
        assertFalse(recording.exists());
        assertNull(MediaHolder.player);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void phoneDeviceBucket() {
        // Without qualifiers, Robolectric's default screen is narrower than 600dp, so the phone
        // bucket is expected.
        assertEquals("android-phone-api35plus",
                Reply.call(activity, "galmetor/native_observability", "getDeviceBucket", null).value);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletDeviceBucket() {
        assertEquals("android-tablet-api35plus",
                Reply.call(activity, "galmetor/native_observability", "getDeviceBucket", null).value);
    }

    private void addExit(int reason, long timestamp) {
        // Seeds an exit record under this package's process name, which readExits then reads back
        // through the channel.
        ShadowActivityManager manager = shadowOf(activity.getSystemService(ActivityManager.class));
        manager.addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setProcessName(activity.getPackageName()).setReason(reason).setTimestamp(timestamp).build());
    }

    private List<?> readExits() {
        return (List<?>) Reply.call(activity, "galmetor/native_observability", "readPreviousExitDiagnostics", null).value;
    }

    private static List<?> idsOf(List<?> diagnostics) {
        Object[] ids = new Object[diagnostics.size()];
        for (int i = 0; i < ids.length; i++) {
            // Keeps the order of the diagnostics, so comparing lists also checks the newest-first
            // sort.
            ids[i] = ((Map<?, ?>) diagnostics.get(i)).get("diagnosticId");
        }
        return Arrays.asList(ids);
    }

    @Test
    public void exitDiagnosticsOfTheLastWeekNewestFirst() {
        long now = System.currentTimeMillis();
        // Reasons are ApplicationExitInfo codes: 5 is a native crash, 4 a crash, 6 an ANR and 1
        // exit-self. The expected ids keep 4, 6 and 5, newest first. The reason-1 exit is left out
        // although it is the newest. The reason-4 exit from 8L * 24 * 60 * 60 * 1000 = 691,200,000
        // ms ago, eight days, falls outside the week.
        addExit(5, now - 3000);
        addExit(4, now - 1000);
        addExit(6, now - 2000);
        addExit(1, now - 500);
        addExit(4, now - 8L * 24 * 60 * 60 * 1000);
        List<?> diagnostics = readExits();
        assertEquals(Arrays.asList("android:" + (now - 1000) + ":4", "android:" + (now - 2000) + ":6",
                "android:" + (now - 3000) + ":5"), idsOf(diagnostics));
        Map<?, ?> crash = (Map<?, ?>) diagnostics.get(0);
        assertEquals("crash", crash.get("type"));
        assertEquals(now - 1000, crash.get("timestampMs"));
        assertEquals("AndroidJavaCrash", crash.get("errorClass"));
        assertEquals("AndroidAnr", ((Map<?, ?>) diagnostics.get(1)).get("errorClass"));
        assertEquals("native_crash", ((Map<?, ?>) diagnostics.get(2)).get("type"));
    }

    private Reply ack(List<String> ids) {
        return Reply.call(activity, "galmetor/native_observability", "ackPreviousExitDiagnostics",
                Collections.singletonMap("diagnosticIds", ids));
    }

    private java.util.Set<String> storedIds() {
        // Mode 0 is Context.MODE_PRIVATE. When no ids are stored, this returns an empty set.
        return activity.getSharedPreferences("galmetor_native_observability", 0)
                .getStringSet("consumed_exit_diagnostic_ids", Collections.emptySet());
    }

    @Test
    public void acknowledgedExitsAreNotReadAgain() {
        long now = System.currentTimeMillis();
        addExit(4, now - 1000);
        addExit(6, now - 2000);
        // Only the first id has the full android:<timestamp>:<reason> form. The other two are
        // expected to be dropped rather than stored.
        Reply reply = ack(Arrays.asList("android:" + (now - 1000) + ":4", "android:x:4", "crash"));
        assertEquals(1, reply.count);
        assertNull(reply.value);
        assertEquals(Collections.singleton("android:" + (now - 1000) + ":4"), storedIds());
        // The acknowledged exit is not read again, so only the reason-6 exit at now - 2000 comes
        // back.
        assertEquals(Collections.singletonList("android:" + (now - 2000) + ":6"), idsOf(readExits()));
    }

    @Test
    public void acknowledgedIdsKeepTheNewestOneHundred() {
        // Timestamps 1700000000000 through 1700000000129 give 130 well-formed ids that match no
        // seeded exit, which shows that storing an id does not require a live exit.
        String[] ids = new String[130];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = "android:" + (1700000000000L + i) + ":4";
        }
        ack(Arrays.asList(ids).subList(0, 100));
        ack(Arrays.asList(ids).subList(100, 130));
        // After 100 and then 30 acknowledgements, only ids 30 to 129 remain. The 30 dropped ids
        // have both the smallest timestamps and the earliest storage, so this test cannot tell
        // which of the two decides.
        assertEquals(new HashSet<>(Arrays.asList(ids).subList(30, 130)), storedIds());
    }
}
