/*
 * Sends player commands to PlayerService by building a fresh Intent for each request and starting
 * the service in the foreground. The Context is static shared state set by init, and every other
 * method needs it set first. Playback requests carry their data in extras ("URL",
 * "PLAYER_MEDIA_ID_EXTRA", "TYPE") and no action. Control requests set an action instead, such as
 * play/pause, seek, notification update or kill.
 */
package cl.mellabex.janus.player.sonarfm.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import cl.mellabex.janus.player.sonarfm.util.Utils;

public class PlayerServiceController {

  private static final String TAG = PlayerServiceController.class.getSimpleName();
  /**
   * Rebuilt on every command, so extras and actions from an earlier call never leak into the next
   * one.
   */
  private static Intent mServiceIntent;
  /**
   * Stays null until init runs; any command sent before that builds an Intent without a valid
   * Context.
   */
  private static Context mContext;

  public static void init(Context context){
    mContext = context;
  }


  public static void startPlayer(){
    Log.i(TAG, "onStartWasCalled: ");
    initializeServiceIntent();
    startService();
  }

  public static void playEpisode(String id, String url) {
    Log.i(TAG, "playEpisode: ");
    initializeServiceIntent();
    mServiceIntent.putExtra("URL", url);
    mServiceIntent.putExtra("PLAYER_MEDIA_ID_EXTRA", id);
    mServiceIntent.putExtra("TYPE", "podcast");
    startService();
  }

  public static void playLive(String mediaId){
    Log.i(TAG, "playLive: ");
    initializeServiceIntent();
    // The live stream URL comes from the app configuration, not from the caller, so only the media
    // id varies between live requests.
    mServiceIntent.putExtra("URL", Utils.APP_CONFIG.getLive());
    mServiceIntent.putExtra("TYPE", "live");
    mServiceIntent.putExtra("PLAYER_MEDIA_ID_EXTRA", mediaId);
    startService();
  }

  /**
   * The caller supplies the action string, and the service reads the target position from the
   * "seek_to" extra.
   */
  public static void onSeekRequested(String action, int seekTo) {
    Log.i(TAG, "onSeekRequested: ");
    initializeServiceIntent();
    mServiceIntent.setAction(action);
    mServiceIntent.putExtra("seek_to", seekTo);
    startService();
  }

  public static void togglePlayerStatus(){
    Log.i(TAG, "togglePlayerStatus: ");
    initializeServiceIntent();
    mServiceIntent.setAction(PlayerService.ACTION_PLAY_PAUSE);
    startService();
  }

  public static void updateNotification(String mediaId){
    initializeServiceIntent();
    mServiceIntent.setAction(PlayerService.ACTION_UPDATE_NOTIFICATION);
    mServiceIntent.putExtra("PLAYER_MEDIA_ID_EXTRA", mediaId);
    startService();
  }

  public static void onDestroy() {
    initializeServiceIntent();
    mServiceIntent.setAction(PlayerService.ACTION_KILL);
    startService();
  }

  private static void initializeServiceIntent(){
    mServiceIntent = new Intent(mContext, PlayerService.class);
  }

  private static void startService(){
    // On API 26 and above this starts the service as a foreground service, which obliges it to
    // enter the foreground shortly after; on older APIs it is a plain startService.
    ContextCompat.startForegroundService(mContext, mServiceIntent);
  }

}
