/*
 * Native side of the app: it registers method-channel routers and a connectivity stream, and
 * finishes work that outlives a single call. The ledger file picker leaves its callback and image
 * flag in DocumentPicker's static fields. onActivityResult takes them, validates and reads the
 * chosen file, and answers through that callback. onDestroy answers any still-pending pick as
 * cancelled and tears down the recorder and player held in MediaHolder. onNewIntent records
 * push-notification opens.
 */
package top.galmetor.app;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import base.BaseActivity;

import channel.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Set;

import collections.MapFactory;

import connectivity.ConnectivityProvider;

import app.nativebridge.DocumentPicker;
import app.nativebridge.MediaHolder;
import app.nativebridge.NativeMethodRouter;
import app.nativebridge.PushUtils;
import app.network.NetworkMonitor;

import core.ValuePair;

import sets.SetFactory;

import streams.IoUtils;

import text.StringUtils;

public final class MainActivity extends BaseActivity {

    /**
     * Registers one router per method channel, its index being the route id, and the connectivity stream.
     */
    @Override
    public void configureChannels() {
        String[] channels = {
                "galmetor/wechat_auth", "galmetor/alipay_auth", "galmetor/payment", "galmetor/ledger_file",
                "galmetor/native_observability", "galmetor/oem_settings", "galmetor/voice", "galmetor/push"};
        // Each router's id is its array position, e.g. "galmetor/voice" at index 6 gets router 6,
        // so inserting or reordering entries changes which handler a channel reaches.
        for (int routeId = 0; routeId < channels.length; routeId++) {
            methodHandlers.put(channels[routeId], new NativeMethodRouter(this, routeId));
        }
        streamHandlers.put("galmetor/connectivity",
                new NetworkMonitor(new ConnectivityProvider(getSystemService(ConnectivityManager.class))));
    }

    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // 47031 identifies the result of the ledger file picker
            if (requestCode != 47031) {
                // Results from other launches are left to the base activity.
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            final ResultCallback resultCallback = DocumentPicker.pendingCallback;
            // A null callback means no pick is waiting, e.g. it was already cleared in onDestroy,
            // so the result is dropped.
            if (resultCallback == null) {
                return;
            }
            boolean allowImages = DocumentPicker.allowImages;
            // Both fields are cleared before any reply, so a later result cannot answer the same
            // callback again and the image flag does not carry into the next pick.
            DocumentPicker.pendingCallback = null;
            DocumentPicker.allowImages = false;
            // Every result code but RESULT_OK is reported as cancelled.
            if (resultCode == RESULT_OK) {
                // RESULT_OK with no intent or no URI is reported as invalid_file rather than
                // cancelled.
                final Uri data = intent == null ? null : intent.getData();
                if (data == null) {
                    resultCallback.error("invalid_file", "Document picker returned no file", null);
                    return;
                }
                try {
                    String resolveDisplayName = DocumentPicker.resolveDisplayName(this, data.toString());
                    String name = StringUtils.take(128, resolveDisplayName);
                    // The extension is the text after the last dot.
                    int lastIndexOf = name.lastIndexOf('.', name.length() - 1);
                    String substring = lastIndexOf == -1 ? "" : name.substring(lastIndexOf + 1, name.length());
                    // For example "May.Report.PDF" yields "pdf", and a name with no dot yields an
                    // empty extension, which is then looked up in the allowed set like any other.
                    String lowerCase = substring.toLowerCase(Locale.ROOT);
                    // With images allowed, the set adds jpg, jpeg, png and webp to pdf, and the
                    // limit is 8 MiB (8388608 bytes). Otherwise DocumentPicker's own extension set
                    // applies with 5 MiB (5242880 bytes).
                    Set allowed = allowImages ? SetFactory.setOf(new String[]{"pdf", "jpg", "jpeg", "png", "webp"}) : DocumentPicker.allowedExtensions;
                    int maxBytes = allowImages ? 8388608 : 5242880;
                    if (allowed.contains(lowerCase)) {
                        InputStream openInputStream = getContentResolver().openInputStream(data);
                        // A null stream becomes an IllegalStateException, which the generic
                        // read_failed branch below reports.
                        if (openInputStream == null) {
                            throw new IllegalStateException("Cannot open selected file");
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        boolean tooLarge = false;
                        try {
                            byte[] buffer = new byte[16384];
                            int totalRead = 0;
                            while (true) {
                                int read = openInputStream.read(buffer);
                                if (read < 0) {
                                    break;
                                }
                                totalRead += read;
                                // The total is checked before a chunk is buffered, so the buffer
                                // never exceeds the limit. With full 16384-byte reads and the
                                // 5242880 limit, chunk 320 reaches the limit exactly and is kept,
                                // and any further byte triggers file_too_large.
                                if (totalRead > maxBytes) {
                                    resultCallback.error("file_too_large", "Selected file exceeds the size limit", null);
                                    tooLarge = true;
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable t) {
                            // The stream is handed to IoUtils.closeSuppressed together with the
                            // original throwable, which is then rethrown to the catch blocks
                            // below.
                            IoUtils.closeSuppressed(openInputStream, t);
                            throw t;
                        }
                        openInputStream.close();
                        // The oversize error was already sent inside the loop, so nothing more is
                        // reported.
                        if (tooLarge) {
                            return;
                        }
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        // A zero-byte file is rejected. Otherwise the reply is a map holding the
                        // display name and the raw bytes.
                        if (byteArray.length == 0) {
                            resultCallback.error("empty_file", "Selected ledger file is empty", null);
                        } else {
                            resultCallback.success(MapFactory.mapOf(new ValuePair("name", name), new ValuePair("bytes", byteArray)));
                        }
                        return;
                    }
                    resultCallback.error("unsupported_type", "Selected file type is not supported", null);
                    return;
                } catch (SecurityException e) {
                    resultCallback.error("permission_denied", "Cannot read the selected file", null);
                    return;
                } catch (Exception e) {
                    resultCallback.error("read_failed", "Failed to read the selected file", null);
                    return;
                }
            }
            resultCallback.error("cancelled", "User cancelled ledger file selection", null);
        }

    @Override
    public void onDestroy() {
            ResultCallback resultCallback = DocumentPicker.pendingCallback;
            // A pick still waiting cannot be answered once the activity is gone, so its caller is
            // told it was cancelled before the shared picker state is reset.
            if (resultCallback != null) {
                resultCallback.error("cancelled", "Ledger file selection was interrupted", null);
            }
            DocumentPicker.pendingCallback = null;
            DocumentPicker.allowImages = false;
            MediaRecorder mediaRecorder = MediaHolder.recorder;
            // The holder is emptied before stopping, so it no longer points at this recorder even
            // if stop throws.
            MediaHolder.recorder = null;
            MediaHolder.startTimeMillis = 0L;
            try {
                if (mediaRecorder != null) {
                    // A RuntimeException from stop is ignored so that release below still runs.
                    // Any other throwable releases the recorder and propagates.
                    mediaRecorder.stop();
                }
            } catch (RuntimeException ignored) {
            } catch (Throwable t) {
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                }
                throw t;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            File file = MediaHolder.outputFile;
            if (file != null) {
                // The recording file is deleted and forgotten, so an unfinished recording does not
                // outlive the activity.
                file.delete();
            }
            MediaHolder.outputFile = null;
            try {
                try {
                    MediaPlayer mediaPlayer = MediaHolder.player;
                    if (mediaPlayer != null) {
                        // A failure while stopping the player is swallowed. The finally block
                        // releases whatever player remains and clears the holder either way.
                        mediaPlayer.stop();
                    }
                } catch (Exception ignored) {
                    MediaPlayer mediaPlayer2 = MediaHolder.player;
                    if (mediaPlayer2 != null) {
                        mediaPlayer2.release();
                        MediaHolder.player = null;
                    }
                }
            } finally {
                MediaPlayer mediaPlayer3 = MediaHolder.player;
                if (mediaPlayer3 != null) {
                    mediaPlayer3.release();
                }
                MediaHolder.player = null;
            }
            // Base teardown runs last, after the shared picker and media state has been cleared.
            super.onDestroy();
        }

    @Override
    public void onNewIntent(Intent intent) {
            // getClass dereferences the intent, so a null intent fails here with
            // NullPointerException.
            intent.getClass();
            super.onNewIntent(intent);
            // setIntent makes later getIntent calls return this intent instead of the launch one,
            // before the push open is stored from it.
            setIntent(intent);
            PushUtils.storePushOpen(this, intent);
        }
}
