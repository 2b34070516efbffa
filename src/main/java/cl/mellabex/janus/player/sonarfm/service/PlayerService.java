/*
 * Keeps one HlsExoPlayer for the service's life and plays either the live stream or one episode at
 * a time. onStartCommand routes intents without an action to play or onStartRequested, and routes
 * actions to handleAction. Every call ends by rebuilding the foreground notification from the
 * title that updateTitle sets. isLive, mediaId and secondsBefore are shared state: play resets
 * them, the seek methods read and move secondsBefore, and every outgoing broadcast carries isLive.
 * HlsExoPlayer reports progress, duration and play or buffer state through the callback methods,
 * each of which becomes a broadcast.
 */
package cl.mellabex.janus.player.sonarfm.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.DownloadDataManager;
import cl.mellabex.janus.player.sonarfm.data.ScheduleDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.player.HlsExoPlayer;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Foreground service that owns the player. Every PlayerServiceController command arrives as a
 * start command; player state goes back to the screen as local broadcasts whose action is this
 * class's simple name, always with IS_LIVE.
 */
public class PlayerService extends Service implements HlsExoPlayer.MediaProgressCallback {

    private static final String TAG = PlayerService.class.getSimpleName();

    public static final String ACTION_PLAY_PAUSE = "cl.mellabex.janus.player.sonarfm.ACTION_PLAY_PAUSE";
    public static final String ACTION_SEEK_FORWARD = "cl.mellabex.janus.player.sonarfm.ACTION_SEEK_FORWARD";
    public static final String ACTION_SEEK_BACKWARD = "cl.mellabex.janus.player.sonarfm.ACTION_SEEK_BACKWARD";
    /**
     * seek_to is a position in milliseconds for an episode, and the seconds behind the live edge
     * for live.
     */
    public static final String ACTION_SEEK_TO = "cl.mellabex.janus.player.sonarfm.ACTION_SEEK_TO";
    /**
     * Re-reads the title for PLAYER_MEDIA_ID_EXTRA; onStartCommand then rebuilds the notification
     * with it.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    /**
     * Does nothing in handleAction. onStartCommand handles it after the notification is posted by
     * releasing the player and stopping the service.
     */
    public static final String ACTION_KILL = "ACTION_KILL";

    private static final String CHANNEL_ID = "sonar_player_channel";
    /**
     * startForeground and later rebuilds reuse this id, so each command replaces the same
     * notification instead of adding one.
     */
    private static final int NOTIFICATION_ID = 50001;

    private HlsExoPlayer mPlayer;
    /**
     * True until play sets it from a type; it decides whether seeks count seconds behind the live
     * edge and whether titles come from the schedule.
     */
    private boolean isLive = true;
    /**
     * Id of the episode playing, or null for live; onStartRequested reports it to the screen.
     */
    private String mediaId;
    private String title;
    /**
     * Seconds the live stream plays behind its edge. play resets it to 0, seekBy and seekTo move
     * it, and every time broadcast reports it.
     */
    private int secondsBefore = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is both the context and the progress callback, so every player report comes
        // back to the onProgress, onDuration, isPlaying and isBuffering methods below.
        mPlayer = new HlsExoPlayer(this, this);
        title = getString(R.string.app_name);

        // Notification channels exist only from API 26; IMPORTANCE_LOW shows the player
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reproductor", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Handles the command, then (re)posts the foreground notification with what plays now, as
     * every start command must.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent only reposts the notification.
        String action = intent == null ? null : intent.getAction();
        // An intent without an action plays its URL extra, or with no URL is a plain start
        // request.
        if (intent != null && action == null) {
            String url = intent.getStringExtra("URL");
            if (url == null) {
                onStartRequested();
            } else {
                play(url, intent.getStringExtra("TYPE"), intent.getStringExtra("PLAYER_MEDIA_ID_EXTRA"));
            }
        } else if (action != null) {
            handleAction(action, intent);
        }

        // Posted even for ACTION_KILL, so the foreground requirement is met before the service
        // stops.
        startForeground(NOTIFICATION_ID, buildNotification());

        if (ACTION_KILL.equals(action)) {
            mPlayer.releasePlayer();
            stopForeground(true);
            stopSelf();
        }
        // The system does not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void handleAction(String action, Intent intent) {
        switch (action) {
            case ACTION_PLAY_PAUSE:
                // With no player built yet, or after release, the last URL and type kept by
                // HlsExoPlayer start again; otherwise play-when-ready is flipped, which pauses or
                // resumes.
                SimpleExoPlayer player = mPlayer.getPlayer();
                if (player == null) {
                    mPlayer.startPlayer(mPlayer.ACTUAL_URL, mPlayer.ACTUAL_TYPE);
                } else {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                break;
            case ACTION_SEEK_FORWARD:
                // seek_to is the step in milliseconds; backward negates it, and a missing extra
                // gives 0, which does not move.
                seekBy(intent.getIntExtra("seek_to", 0));
                break;
            case ACTION_SEEK_BACKWARD:
                seekBy(-intent.getIntExtra("seek_to", 0));
                break;
            case ACTION_SEEK_TO:
                seekTo(intent.getIntExtra("seek_to", 0));
                break;
            case ACTION_UPDATE_NOTIFICATION:
                updateTitle(intent.getStringExtra("PLAYER_MEDIA_ID_EXTRA"));
                break;
            case ACTION_KILL:
                break;
            default:
                Log.e(TAG, "onStartCommand: unknown action " + action);
        }
    }

    /**
     * Starts live when nothing plays yet, then asks the screen to show what plays.
     */
    private void onStartRequested() {
        // Falls back to the configured live URL only when no player exists, so a running episode
        // keeps playing.
        if (mPlayer.getPlayer() == null) {
            play(Utils.APP_CONFIG.getLive(), "live", null);
        }
        Intent intent = newBroadcast();
        intent.putExtra("REQUEST_MEDIA_DATA", true);
        // EPISODE_ID is sent only for an episode, so a receiver can tell which one to show.
        if (!isLive) intent.putExtra("EPISODE_ID", mediaId);
        send(intent);
    }

    /**
     * An episode downloaded by the signed-in customer plays from its file.
     */
    private void play(String url, String type, String id) {
        // Only the type "live", in any case, counts as live; null or any other type is an episode.
        isLive = "live".equalsIgnoreCase(type);
        mediaId = id;
        secondsBefore = 0;

        // A download is looked up only for an episode with an id, and its file is used only when
        // the status equals "COMPLETED"; otherwise the given URL streams.
        Download download = isLive || id == null ? null : DownloadDataManager.get(id, SessionDataManager.getCustomerId());
        if (download != null && "COMPLETED".equals(download.getStatus())) {
            mPlayer.startPlayer(download.getFileURI(), "download");
        } else {
            mPlayer.startPlayer(url, type);
        }
        // Runs before onStartCommand builds the notification, so the new title shows at once.
        updateTitle(id);

        // UPDATE_PLAYER goes out only when live starts.
        if (isLive) {
            Intent intent = newBroadcast();
            intent.putExtra("UPDATE_PLAYER", true);
            send(intent);
        }
    }

    private void seekBy(int milliseconds) {
        SimpleExoPlayer player = mPlayer.getPlayer();
        if (player == null) return;
        if (isLive) {
            // Live offset moves opposite to the seek. From 30 s behind, a forward step of 15000 ms
            // gives 15 s and a backward step gives 30 - (-15) = 45 s. Forward from 10 s is clamped
            // to 0, the live edge. Integer division drops parts of a second.
            secondsBefore = Math.max(0, secondsBefore - milliseconds / 1000);
        }
        // Clamped at 0 only at the start; the position is reported at once instead of waiting for
        // the next progress callback.
        player.seekTo(Math.max(0, player.getCurrentPosition() + milliseconds));
        onProgress(player.getCurrentPosition());
    }

    private void seekTo(int position) {
        SimpleExoPlayer player = mPlayer.getPlayer();
        if (player == null) return;
        if (isLive) {
            int behind = Math.max(0, position);
            // Moves by the change in offset. From 10 s behind, a request for 40 seeks back (40 -
            // 10) * 1000 = 30000 ms; a negative request becomes 0 and seeks forward by the old
            // offset.
            player.seekTo(Math.max(0, player.getCurrentPosition() - (behind - secondsBefore) * 1000L));
            secondsBefore = behind;
        } else {
            player.seekTo(position);
        }
        onProgress(player.getCurrentPosition());
    }

    private void updateTitle(String id) {
        // Episodes take their stored title and live takes the name of the current schedule slot;
        // when neither is found, the app name is used.
        Episode episode = id == null || isLive ? null : ShowDataManager.getEpisode(id);
        Schedule live = isLive ? ScheduleDataManager.getActualLiveShow() : null;
        if (episode != null) title = episode.getTitle();
        else if (live != null) title = live.getName();
        else title = getString(R.string.app_name);
    }

    private android.app.Notification buildNotification() {
        Intent open = new Intent(this, MainActivity.class);
        // SINGLE_TOP delivers the tap to an existing MainActivity on top through onNewIntent
        // instead of stacking a new one.
        open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_rounded)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    private Intent newBroadcast() {
        // The action is the simple name "PlayerService", the same one MainActivity uses for its
        // UPDATE_LIVE_LIST broadcast.
        Intent intent = new Intent(PlayerService.class.getSimpleName());
        intent.putExtra("IS_LIVE", isLive);
        return intent;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * A time in milliseconds, with how far behind the live edge live plays.
     */
    private void sendTime(String extra, long milliseconds) {
        Intent intent = newBroadcast();
        intent.putExtra(extra, milliseconds);
        // Sent with every progress and duration update, so the screen can place live playback
        // behind the edge.
        intent.putExtra("SECONDS_BEFORE", secondsBefore);
        send(intent);
    }

    private boolean sendState(String extra, boolean state) {
        Intent intent = newBroadcast();
        intent.putExtra(extra, state);
        send(intent);
        // The state is returned unchanged, so isPlaying and isBuffering give the player back the
        // value it reported.
        return state;
    }

    @Override
    public void onProgress(long progress) {
        sendTime("PROGRESS", progress);
    }

    @Override
    public void onDuration(long duration) {
        sendTime("DURATION", duration);
    }

    @Override
    public boolean isPlaying(boolean isPlaying) {
        return sendState("IS_PLAYING", isPlaying);
    }

    @Override
    public boolean isBuffering(boolean isBuffering) {
        return sendState("IS_BUFFERING", isBuffering);
    }

    @Override
    public void onDestroy() {
        // Frees the player when the system destroys the service without an ACTION_KILL.
        mPlayer.releasePlayer();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }
}
