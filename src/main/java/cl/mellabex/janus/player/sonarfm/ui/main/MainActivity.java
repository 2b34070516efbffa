/*
 * Hosts two fragments in one container above the player sheet. It sends every play, seek and live
 * command to the service through PlayerServiceController and updates the sheet to match. Start-up
 * runs in order: onCreate wires the views and fragments and asks for the configuration, then
 * onConfigReady enables the sheet, starts the data downloads and starts the player. Notification
 * extras arrive through onCreate or onNewIntent and either open a link or play an episode. The
 * sheet listens for service broadcasts only between onStart and onStop.
 */
package cl.mellabex.janus.player.sonarfm.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.ArticlesDataManager;
import cl.mellabex.janus.player.sonarfm.data.ConfigDataManager;
import cl.mellabex.janus.player.sonarfm.data.ScheduleDataManager;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Season;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.service.PlayerService;
import cl.mellabex.janus.player.sonarfm.service.PlayerServiceController;
import cl.mellabex.janus.player.sonarfm.ui.discover.MainDiscoverFragment;
import cl.mellabex.janus.player.sonarfm.ui.library.LibraryFragment;
import cl.mellabex.janus.player.sonarfm.ui.player.BottomSheetPlayer;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Launcher: the discover and library screens above the bottom-sheet player, which this activity
 * drives through PlayerServiceController.
 */
public class MainActivity extends AppCompatActivity implements BottomSheetPlayer.BottomSheetPlayerCallback,
        BottomSheetPlayer.OnBehaviorChangeListener {

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Step of the forward and backward buttons, in milliseconds.
     */
    private static final int SEEK_STEP = 15000;

    private BottomSheetPlayer bottomSheetPlayer;
    private BottomSheetBehavior<BottomSheetPlayer> bottomSheetBehavior;
    private BottomNavigationView bottomNavigation;
    private MainDiscoverFragment discoverFragment;
    private LibraryFragment libraryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomSheetPlayer = findViewById(R.id.bottom_sheet_player);
        // BottomSheetBehavior.from requires the sheet to be a direct child of a CoordinatorLayout
        // and throws IllegalArgumentException otherwise.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetPlayer);
        // Shown once the configuration has answered and the sheet has its banner (onConfigReady).
        bottomSheetPlayer.setVisibility(View.INVISIBLE);
        bottomSheetPlayer.setPlayerCallback(this);
        bottomSheetPlayer.setOnBehaviorChangeListener(this);
        bottomSheetPlayer.configProgramList();

        discoverFragment = MainDiscoverFragment.newInstance();
        libraryFragment = LibraryFragment.newInstance();
        // Both fragments are added once to the same container and later only hidden or shown, so
        // each keeps its views and state. commitNow runs the transaction before the navigation
        // listener can fire.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, discoverFragment, MainDiscoverFragment.TAG)
                .add(R.id.fragment_container, libraryFragment, LibraryFragment.TAG)
                .hide(libraryFragment)
                .commitNow();

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            // Any item other than the library shows discover; returning true marks the item as
            // selected.
            showScreen(item.getItemId() == R.id.nav_library ? libraryFragment : discoverFragment);
            return true;
        });

        ConfigDataManager.downloadConfig(this::onConfigReady);

        // Handles extras of the launching intent; later notifications come in through onNewIntent.
        handleNotificationExtras(getIntent());
    }

    /**
     * Runs whether or not the configuration arrived, with whatever values are in place.
     */
    private void onConfigReady() {
        // The banner carries the configured unit and must exist before the sheet can be pressed or
        // dragged to the expanded state, which records an impression.
        bottomSheetPlayer.updateAds();
        bottomSheetPlayer.setBehavior(bottomSheetBehavior);
        bottomSheetPlayer.setVisibility(View.VISIBLE);
        discoverFragment.updateAds();
        // An impression is recorded only while discover is the visible screen.
        if (!discoverFragment.isHidden()) discoverFragment.callManualImpression();

        ScheduleDataManager.downloadSchedules(new ScheduleDataManager.Listener() {
            @Override
            public void onSuccess() {
                // Uses the service's broadcast action so the sheet's receiver picks it up. IS_LIVE
                // is copied from the sheet because receivers expect it in every broadcast on this
                // action.
                Intent intent = new Intent(PlayerService.class.getSimpleName());
                intent.putExtra("IS_LIVE", bottomSheetPlayer.isLive());
                intent.putExtra("UPDATE_LIVE_LIST", true);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "onFailure: schedule not downloaded");
            }
        });
        // These downloads start together and report nowhere here, so nothing waits on their order.
        ShowDataManager.downloadShows();
        ArticlesDataManager.downloadHighlights();
        ArticlesDataManager.downloadTopics();
        ArticlesDataManager.downloadSonarTv();

        // Called last, once the configuration step has run.
        PlayerServiceController.startPlayer();
    }

    private void showScreen(Fragment fragment) {
        // The fragment not requested is hidden in the same transaction, so exactly one of the two
        // shows.
        Fragment other = fragment == discoverFragment ? libraryFragment : discoverFragment;
        getSupportFragmentManager().beginTransaction().hide(other).show(fragment).commitNow();
        // An impression is recorded on each return to discover.
        if (fragment == discoverFragment) discoverFragment.callManualImpression();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return this newest intent instead of the launch one.
        setIntent(intent);
        handleNotificationExtras(intent);
    }

    /**
     * Extras put by MessagingService: TYPE "http" opens the link, an EPISODE id plays it; any other
     * link only opens the app.
     */
    private void handleNotificationExtras(Intent intent) {
        // A plain launch carries no extras and does nothing here.
        if (intent == null || intent.getExtras() == null) return;
        String type = intent.getStringExtra("TYPE");
        String episodeId = intent.getStringExtra("EPISODE");

        if ("http".equals(type)) {
            Intent webViewIntent = new Intent(this, WebViewActivity.class);
            // For links the URL travels in the SHOW extra.
            webViewIntent.putExtra("url_extra", intent.getStringExtra("SHOW"));
            startActivity(webViewIntent);
        } else if (episodeId != null) {
            // The episode is looked up only in the local store; when it is not stored, nothing
            // plays and the id is logged.
            Episode episode = ShowDataManager.getEpisode(episodeId);
            if (episode != null) {
                onSkipNext(episode);
            } else {
                Log.e(TAG, "handleNotificationExtras: episode not found " + episodeId);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop, so broadcasts sent while the activity is stopped are not received.
        bottomSheetPlayer.registerReceiver();
    }

    @Override
    protected void onStop() {
        bottomSheetPlayer.unRegisterReceiver();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back collapses an expanded player before it may leave the activity.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetPlayer.collapse();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Plays a download from its file and shows it as the player's only item.
     */
    public void playDownload(Download download) {
        PlayerServiceController.playEpisode(download.getItemId(), download.getFileURI());
        bottomSheetPlayer.showDownload(download);
    }

    /**
     * Shows a show in the player at its newest season's newest episode; a show without episodes
     * is not shown.
     */
    public void showShow(Show show) {
        if (show.getSeasons() == null) return;
        Season newestSeason = null;
        for (Season season : show.getSeasons()) {
            // Picks the highest order among seasons that have episodes. With orders 1 (3
            // episodes), 2 (none) and 3 (2 episodes), season 3 wins; on equal orders the first met
            // is kept.
            if (season.getEpisodes() != null && !season.getEpisodes().isEmpty() && (newestSeason == null || season.getOrder() > newestSeason.getOrder())) {
                newestSeason = season;
            }
        }
        if (newestSeason == null) return;

        Episode newestEpisode = newestSeason.getEpisodes().first();
        // Highest episode order wins the same way; the first episode is the start value, so a
        // one-episode season returns it.
        for (Episode episode : newestSeason.getEpisodes()) {
            if (episode.getOrder() > newestEpisode.getOrder()) newestEpisode = episode;
        }
        bottomSheetPlayer.showEpisodes(show, newestSeason, newestEpisode);
        bottomSheetPlayer.expand();
    }

    private static void play(Episode episode) {
        // Expects the episode's first content to hold at least one meta; its first URL is the one
        // played.
        PlayerServiceController.playEpisode(episode.getId(), episode.getContent().get(0).getValue().getMeta().get(0).getUrl());
    }

    private void playAndShow(Episode episode) {
        play(episode);

        // The sheet changes only when both show and season are in the local store; the episode
        // plays either way.
        Show show = ShowDataManager.getShow(episode.getShowId());
        Season season = ShowDataManager.getSeason(episode.getSeasonId());
        if (show != null && season != null) {
            bottomSheetPlayer.showEpisodes(show, season, episode);
        }
    }

    @Override
    public void onSkipNext(Episode episode) {
        playAndShow(episode);
    }

    @Override
    public void onSkipBack(Episode episode) {
        playAndShow(episode);
    }

    @Override
    public void playPreviousLiveEpisode(Episode episode) {
        // Plays without changing what the sheet shows.
        play(episode);
    }

    @Override
    public void onSeekForward() {
        // Both steps are 15000 ms; the service turns them into seconds when live.
        PlayerServiceController.onSeekRequested(PlayerService.ACTION_SEEK_FORWARD, SEEK_STEP);
    }

    @Override
    public void onSeekBackward() {
        PlayerServiceController.onSeekRequested(PlayerService.ACTION_SEEK_BACKWARD, SEEK_STEP);
    }

    @Override
    public void onPlayPauseToggle() {
        PlayerServiceController.togglePlayerStatus();
    }

    /**
     * On live both positions are seconds and the service gets how far behind the live edge to
     * play; on an episode the position is in milliseconds.
     */
    @Override
    public void onSeekTo(int position, int secondaryPosition) {
        if (bottomSheetPlayer.isLive()) {
            // With position 30 and secondaryPosition 100, the service is asked to play 70 s behind
            // the edge; a position past secondaryPosition gives 0, the live edge.
            PlayerServiceController.onSeekRequested(PlayerService.ACTION_SEEK_TO, Math.max(0, secondaryPosition - position));
        } else {
            PlayerServiceController.onSeekRequested(PlayerService.ACTION_SEEK_TO, position);
        }
    }

    @Override
    public void actualScheduleRequested(boolean pressed) {
        // The pressed flag is ignored; the sheet shows the slot the schedule holds for now.
        bottomSheetPlayer.showLive(ScheduleDataManager.getActualLiveShow());
    }

    @Override
    public void onLiveButtonPressed(boolean pressed) {
        Schedule live = ScheduleDataManager.getActualLiveShow();
        // With no current slot, live starts with a null id.
        PlayerServiceController.playLive(live != null ? live.getId() : null);
        bottomSheetPlayer.showLive(live);
    }

    @Override
    public void onPlayerExpanded() {
        // The navigation bar is hidden while the sheet is expanded and shown again on collapse.
        bottomNavigation.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerCollapsed() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }
}
