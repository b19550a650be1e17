/*
 * Static recording and playback state shared across calls; playback completion releases player and
 * resets it to null.
 */
package app.nativebridge;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

// Shared audio recording and playback state.
public final class MediaHolder {
    public static MediaRecorder recorder;
    public static MediaPlayer player;
    public static File outputFile;
    public static long startTimeMillis;
}
