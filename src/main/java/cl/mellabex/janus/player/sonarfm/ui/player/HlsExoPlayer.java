/*
 * Plays one audio or video source through an ExoPlayer instance and reports its state to a
 * MediaProgressCallback. startPlayer stores the type and URL. initMediaSource then builds the
 * player on first use and prepares one of three sources: an HLS source for live, a progressive
 * source for podcasts, or a file from the app's files directory for downloads. Playback starts as
 * soon as the player is ready. Player events return through the EventListener overrides: state
 * changes report playing and buffering, READY starts a one-second progress poll on a Handler, and
 * falling behind the live window prepares the source again. releasePlayer stops the player and the
 * poll, and a later startPlayer builds a new player.
 */
package cl.mellabex.janus.player.sonarfm.ui.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class HlsExoPlayer implements  Player.EventListener{
    private static final String TAG = "HlsExoPlayer";


    // Bandwidth meter to measure and estimate bandwidth
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private SimpleExoPlayer mPlayer;
    private Context mContext;
    private String userAgent;
    private DataSource.Factory mMediaDataSourceFactory;

    /**
     * Bound to the looper of the thread that constructs this object, so progress polls run on that
     * thread. Both releasePlayer and setMediaProgress clear all of its pending callbacks.
     */
    private Handler handler = new Handler();

    private MediaProgressCallback mCallback;
    /**
     * Chooses the source in initMediaSource: "live", "podcast" or "download", matched ignoring
     * case. Any other value prepares nothing.
     */
    public String ACTUAL_TYPE = "live";
    /**
     * Read from the app config when the object is built. For "download" it is a path relative to
     * the app's files directory rather than a URL.
     */
    public String ACTUAL_URL = Utils.APP_CONFIG.getLive();
    /**
     * Receives playback reports. onDuration and onProgress carry the player's millisecond values,
     * and the boolean results of isPlaying and isBuffering are ignored here.
     */
    public interface MediaProgressCallback {
        void onProgress(long progress);

        void onDuration(long duration);

        boolean isPlaying(boolean isPlaying);

        boolean isBuffering(boolean isBuffering);
    }

    public HlsExoPlayer(Context context, MediaProgressCallback callback) {
        Log.i(TAG, "HlsExoPlayer: ");
        this.mContext = context;
        mCallback = callback;
    }

    public void startPlayer(String url, String type) {

        ACTUAL_TYPE = type;
        ACTUAL_URL = url;
        initMediaSource();
    }
    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Builds the player only when none exists, so repeated calls reuse it, but the user agent is
     * recomputed each time. The HTTP factory uses 8000 ms connect and read timeouts and allows
     * redirects between http and https. DefaultDataSourceFactory wraps it so that file URIs for
     * downloads load as well.
     */
    public void initializePlayer() {
        userAgent = Util.getUserAgent(mContext, mContext.getString(R.string.app_name));
        if (mPlayer == null) {
            // Produces DataSource instances through which media data is loaded.

            DefaultHttpDataSourceFactory baseDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, BANDWIDTH_METER, 8 * 1000,
                    8 * 1000, true);
            mMediaDataSourceFactory = new DefaultDataSourceFactory(mContext, null, baseDataSourceFactory);

            // Track selector that selects tracks provided by the MediaSource to be consumed by each of the available Renderers.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
            mPlayer.setPlayWhenReady(true);    //start playing as soon as the player is ready
            mPlayer.addListener(this);
        }
    }

    /**
     * Calls initializePlayer first so that mPlayer exists, then prepares the source chosen by
     * ACTUAL_TYPE. Preparing replaces whatever the player held before.
     */
    private void initMediaSource() {
        initializePlayer();
        if(ACTUAL_TYPE.equalsIgnoreCase("live")) {
            // Chunkless preparation lets the HLS source prepare from playlist information without
            // first downloading media segments.
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(mMediaDataSourceFactory).setAllowChunklessPreparation(true).createMediaSource(Uri.parse(ACTUAL_URL));
            mPlayer.prepare(mediaSource);
        } else if(ACTUAL_TYPE.equalsIgnoreCase("podcast")) {
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(Uri.parse(ACTUAL_URL));
            mPlayer.prepare(videoSource);
        } else if(ACTUAL_TYPE.equalsIgnoreCase("download")) {
            File filesDir = mContext.getFilesDir();
            File actualFile = new File(filesDir.getAbsolutePath(), ACTUAL_URL);
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(mMediaDataSourceFactory).createMediaSource(Uri.fromFile(actualFile));
            mPlayer.prepare(videoSource);
        }
    }

    /**
     * Stops playback, frees the player and sets mPlayer to null so the next startPlayer builds a
     * fresh one, then cancels the progress poll.
     */
    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
            mPlayer.release();
            mPlayer = null;
        }
        //disable handler callbacks
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Reports playWhenReady as the playing flag on every state change. A paused but ready
        // player therefore reports false, and a buffering player that will play reports true.
        mCallback.isPlaying(playWhenReady);
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.i(TAG, "onPlayerStateChanged: IDLE");
                mCallback.isBuffering(false);
                break;
            case Player.STATE_BUFFERING:
                mCallback.isBuffering(true);
                Log.i(TAG, "onPlayerStateChanged: BUFFERING");
                break;
            case Player.STATE_READY:
                Log.i(TAG, "onPlayerStateChanged: READY");
                // Each entry into READY restarts the progress poll and reads the duration again.
                setMediaProgress();
                mCallback.isBuffering(false);
                break;
            case Player.STATE_ENDED:
                Log.i(TAG, "onPlayerStateChanged: ENDED");
                break;
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // Stays null unless the failure is a decoder initialization error, so only those failures
        // log a key here.
        String errorString = null;
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A missing decoder name means no decoder was chosen. The cause then tells apart a
                // failed codec query, a missing secure decoder and the absence of any matching
                // decoder.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = "error_querying_decoders";
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = "error_no_secure_decoder";
                    } else {
                        errorString = "error_no_decoder";
                    }
                } else {
                    errorString = "error_instantiating_decoder";
                }
            }
        }
        if (errorString != null) {
            Log.e(TAG, "onPlayerError: " + errorString);
        }
        // Playback that fell behind the live window is prepared again from the same source on
        // the existing player.
        if (isBehindLiveWindow(error)) {
            initMediaSource();
        }

    }

    /**
     * Walks the source exception's cause chain, so a BehindLiveWindowException wrapped at any
     * depth counts. Renderer and other error types return false.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Sends the duration once, then posts a runnable that reports the position every 1000 ms.
     * Clearing the handler first keeps a single poll running even when READY recurs.
     */
    private void setMediaProgress() {
        Log.i(TAG, "setMediaProgress");
        // keep updating the progress
        final long duration = mPlayer.getDuration();
        if (mCallback != null) {
            mCallback.onDuration(duration);
        }
        handler.removeCallbacksAndMessages(null);
        Runnable runnable = new Runnable() {
            public void run() {
                long currentPosition = 0;
                if(mPlayer != null) {
                    currentPosition = mPlayer.getCurrentPosition();
                    if (mCallback != null) {
                        mCallback.onProgress(currentPosition);
                    }
                }

                // Example: with a duration of 60000, a position of 30000 reposts and a position of
                // exactly 60000 ends playback. A position of 0, or one past the duration, stops
                // polling until the next READY.
                if (currentPosition != 0 && currentPosition < duration) {
                    handler.postDelayed(this, 1000);
                } else if (currentPosition == duration) {
                    // playback reached the end
                    releasePlayer();
                    mCallback.isPlaying(false);
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }
}
