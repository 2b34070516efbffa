// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not served by any registry): a clock-driven player that decodes no audio.
package com.google.android.exoplayer2;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Plays nothing: it walks the playback states and advances the position with
 * SystemClock.elapsedRealtime() while playWhenReady and READY. An ExtractorMediaSource lasts its
 * byte length at 128 kbit/s (file length, or Content-Length of an HTTP HEAD on a background
 * thread); an HlsMediaSource, or a length that is not known, gives C.TIME_UNSET. Use it on the main
 * thread; READY, ENDED and source errors are posted to the main looper.
 */
public class SimpleExoPlayer {

    private static final long BYTES_PER_MS = 16; // 128 kbit/s
    private static final int TIMEOUT_MS = 8000;
    private static final int MAX_REDIRECTS = 5;

    /**
     * Events always go to the main looper, whereas ExoPlayer uses the creating thread's looper
     * when it has one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private boolean playWhenReady;
    private int state = Player.STATE_IDLE;
    private long durationMs = C.TIME_UNSET;
    private long basePositionMs;
    private long baseRealtimeMs;
    private int generation; // bumped by prepare and release, so results of an older prepare are dropped
    private boolean released;

    SimpleExoPlayer() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void addListener(Player.EventListener listener) {
        if (!released) {
            listeners.add(listener);
        }
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /** Replaces any previous source: BUFFERING at once, then READY (or an error and IDLE) posted. */
    public void prepare(MediaSource mediaSource) {
        if (released) {
            return;
        }
        int current = ++generation;
        handler.removeCallbacksAndMessages(null);
        durationMs = C.TIME_UNSET;
        basePositionMs = 0;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        setState(Player.STATE_BUFFERING);
        Uri uri = mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            Thread thread = new Thread(() -> {
                try {
                    long bytes = contentLength(uri);
                    handler.post(() -> finishPrepare(current, bytes, null));
                } catch (IOException e) {
                    handler.post(() -> finishPrepare(current, -1, e));
                }
            }, "SimpleExoPlayer-prepare");
            thread.setDaemon(true);
            thread.start();
        } else if (uri != null && (scheme == null || "file".equalsIgnoreCase(scheme))) {
            File file = new File(uri.getPath());
            IOException error = file.isFile() ? null : new FileNotFoundException(file.getPath());
            long bytes = file.length();
            handler.post(() -> finishPrepare(current, bytes, error));
        } else {
            // Any other source, HLS included, ends READY with an unknown duration, whereas
            // ExoPlayer would load and parse the playlist.
            handler.post(() -> finishPrepare(current, -1, null));
        }
    }

    public int getPlaybackState() {
        return state;
    }

    /** In ms, or C.TIME_UNSET while preparing and for live or unknown-length media. */
    public long getDuration() {
        return durationMs;
    }

    /** In ms; never beyond a known duration. */
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (playWhenReady && state == Player.STATE_READY) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Clamped to [0, duration] (to 0 and up when the duration is unknown). */
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long position = Math.max(0, positionMs);
        basePositionMs = durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
        baseRealtimeMs = SystemClock.elapsedRealtime();
        if (state == Player.STATE_ENDED && basePositionMs < durationMs) {
            setState(Player.STATE_READY);
        } else {
            scheduleEndCheck();
        }
        // This is reported before seekTo returns, whereas ExoPlayer reports it later, once its
        // playback thread has processed the seek.
        notifyListeners(Player.EventListener::onSeekProcessed);
    }

    /** Stops, forgets the listeners and goes IDLE without telling them; later calls are ignored. */
    public void release() {
        if (released) {
            return;
        }
        rebase();
        released = true;
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = Player.STATE_IDLE;
    }

    private void finishPrepare(int current, long bytes, IOException error) {
        if (current != generation) {
            return;
        }
        if (error != null) {
            ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
            notifyListeners(listener -> listener.onPlayerError(exception));
            setState(Player.STATE_IDLE);
            return;
        }
        // The duration comes from the byte length, not from the media as in ExoPlayer, so
        // 1,600,000 bytes give 100,000 ms.
        durationMs = bytes < 0 ? C.TIME_UNSET : bytes / BYTES_PER_MS;
        if (durationMs != C.TIME_UNSET) {
            basePositionMs = Math.min(basePositionMs, durationMs);
        }
        setState(Player.STATE_READY);
    }

    private void setState(int newState) {
        rebase();
        state = newState;
        scheduleEndCheck();
        notifyStateChanged();
    }

    /** Folds the time played so far into the base position, so the clock restarts from now. */
    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (state != Player.STATE_READY || durationMs == C.TIME_UNSET) {
            return;
        }
        long remaining = durationMs - getCurrentPosition();
        if (remaining <= 0) {
            handler.post(endCheck);
        } else if (playWhenReady) {
            handler.postDelayed(endCheck, remaining);
        }
    }

    private void checkEnded() {
        if (state == Player.STATE_READY && durationMs != C.TIME_UNSET && getCurrentPosition() >= durationMs) {
            setState(Player.STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }

    private void notifyStateChanged() {
        boolean currentPlayWhenReady = playWhenReady;
        int currentState = state;
        notifyListeners(listener -> listener.onPlayerStateChanged(currentPlayWhenReady, currentState));
    }

    private void notifyListeners(Consumer<Player.EventListener> event) {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            event.accept(listener);
        }
    }

    /** Content-Length from a HEAD request, following redirects across http and https; -1 if absent. */
    private static long contentLength(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("HEAD");
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                    url = new URL(url, location);
                } else if (code >= 200 && code < 300) {
                    return connection.getContentLengthLong();
                } else {
                    throw new IOException("HTTP " + code + " for " + url);
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
