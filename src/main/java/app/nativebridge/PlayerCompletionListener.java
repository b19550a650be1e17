package app.nativebridge;

import android.media.MediaPlayer;

// Stops and releases the shared player once playback completes.
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final void onCompletion(MediaPlayer p) {
        // A failing stop() is ignored; the player is released either way.
        try {
            MediaPlayer current = MediaHolder.player;
            if (current != null) current.stop();
        } catch (Exception unused) {
        } catch (Throwable th) {
            MediaPlayer current2 = MediaHolder.player;
            if (current2 != null) current2.release();
            MediaHolder.player = null;
            throw th;
        }
        MediaPlayer current3 = MediaHolder.player;
        if (current3 != null) current3.release();
        MediaHolder.player = null;
    }
}
