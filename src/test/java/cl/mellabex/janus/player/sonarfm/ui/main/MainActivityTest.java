package cl.mellabex.janus.player.sonarfm.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.SonarFMApp;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.ui.discover.MainDiscoverFragment;
import cl.mellabex.janus.player.sonarfm.ui.player.BottomSheetPlayer;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    @Test
    public void startShowsDiscoverWithCollapsedPlayerAndOneBannerEach() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SonarFMApp);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.topics_recycler_view);
        StandInSupport.waitFor(() -> topics.getAdapter().getItemCount() > 0);

        MainDiscoverFragment discover = (MainDiscoverFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(MainDiscoverFragment.TAG);
        assertTrue(discover.isVisible());

        BottomSheetPlayer player = activity.findViewById(R.id.bottom_sheet_player);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(player);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.getState());
        assertTrue(activity.findViewById(R.id.peek).isShown());

        LinearLayout playerBanner = player.findViewById(R.id.banner_view);
        LinearLayout discoverBanner = discover.getView().findViewById(R.id.banner_view);
        assertEquals(1, playerBanner.getChildCount());
        assertTrue(playerBanner.getChildAt(0) instanceof PublisherAdView);
        assertEquals(1, discoverBanner.getChildCount());
        assertTrue(discoverBanner.getChildAt(0) instanceof PublisherAdView);

        player.expand();
        StandInSupport.waitFor(() -> behavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertFalse(activity.findViewById(R.id.bottom_navigation).isShown());
    }
}
