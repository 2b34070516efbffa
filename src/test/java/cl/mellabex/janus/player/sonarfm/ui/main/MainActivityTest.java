/*
 * Robolectric tests of how MainActivity starts up. The first test holds the config reply on a
 * local ServerSocket. It checks that the player sheet stays hidden until the config arrives, then
 * checks the discover fragment, the collapsed sheet, one banner in each place with the configured
 * ad unit, and that expanding the sheet hides the bottom navigation. The second test starts the
 * activity from an intent with an EPISODE extra, as a notification would, and waits until that
 * episode plays as a non-live item.
 */
package cl.mellabex.janus.player.sonarfm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.SonarFMApp;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.ui.discover.MainDiscoverFragment;
import cl.mellabex.janus.player.sonarfm.ui.player.BottomSheetPlayer;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rule's backend also serves config.json, which the first test reads and passes on through
     * the held socket.
     */
    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    @Test
    public void startShowsDiscoverThenThePlayerOnceConfiguredWithOneConfiguredBannerEach() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SonarFMApp);
        MainActivity activity;
        BottomSheetPlayer player;
        // The config is held until the sheet has been seen before it answers.
        try (ServerSocket config = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Utils.APP_CONFIG fields are static, so pointing CONFIG_URL at the held socket makes
            // the activity's config request wait there.
            Utils.APP_CONFIG.CONFIG_URL = "http://localhost:" + config.getLocalPort() + "/";
            // The test later expects a different unit id, so the banners must take their id from
            // the config reply and not from this value.
            Utils.APP_CONFIG.ADS_UNIT_ID = "/0000/built-in";
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            player = activity.findViewById(R.id.bottom_sheet_player);
            assertFalse(player.isShown()); // so it can be neither pressed nor dragged
            // The body is fetched from the rule's backend, so the held reply is the same config a
            // normal start would get.
            String body = new String(new URL(backend.baseUrl() + "config.json").openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is sent only after the hidden state has been checked, so the order between
            // first layout and config arrival is fixed.
            StandInSupport.answer(config, path -> body);
            StandInSupport.waitFor(player::isShown);
        }
        RecyclerView topics = activity.findViewById(R.id.topics_recycler_view);
        // Topics load after start, so the test waits until the adapter has items.
        StandInSupport.waitFor(() -> topics.getAdapter().getItemCount() > 0);

        MainDiscoverFragment discover = (MainDiscoverFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainDiscoverFragment.TAG);
        assertTrue(discover.isVisible());

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(player);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertTrue(activity.findViewById(R.id.peek).isShown());

        // Exactly one ad view in each banner shows that neither place adds a second banner once
        // the config has arrived.
        for (LinearLayout banner : new LinearLayout[] {player.findViewById(R.id.banner_view), discover.getView().findViewById(R.id.banner_view)}) {
            assertEquals(1, banner.getChildCount());
            assertEquals("/0000/stand-in-banner", ((PublisherAdView) banner.getChildAt(0)).getAdUnitId());
        }

        activity.findViewById(R.id.peek).performClick(); // expanding records the impression
        StandInSupport.waitFor(() -> behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        // An expanded sheet hides the bottom navigation.
        assertFalse(activity.findViewById(R.id.bottom_navigation).isShown());
    }

    @Test
    public void episodeNotificationOpenedAtAColdStartShowsIt() {
        // A first activity fills the cache until e-s1-2 is known. It is then destroyed, so the
        // second start is a fresh activity that finds the episode cached.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        StandInSupport.waitFor(() -> ShowDataManager.getEpisode("e-s1-2") != null);
        first.pause().stop().destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("EPISODE", "e-s1-2")).setup().get();
        TextView title = activity.findViewById(R.id.peek_title);
        BottomSheetPlayer player = activity.findViewById(R.id.bottom_sheet_player);
        StandInSupport.waitFor(() -> {
            // Pumps the player service's start commands on each poll. Without this the episode
            // would never reach the playing state.
            StandInSupport.runStartedServices();
            // Checks the title, that something is playing and that it is not live, so the episode
            // and not the stream is playing.
            return title.getText().toString().equals("Mañanas Sonar, 1 de diciembre") && player.isPlaying() && !player.isLive();
        });
    }
}
