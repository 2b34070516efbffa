/*
 * A completed download is checked end to end: it is listed in the library and plays from the local
 * file rather than the served one. The test starts MainActivity, signs in and waits for shows,
 * writes a file in place of the episode so startDownload completes at once, and opens the list in
 * the library tab. It then clicks the row and runs the PlayerService it starts by hand, reading
 * the duration from the service's local broadcast.
 */
package cl.mellabex.janus.player.sonarfm.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.DownloadDataManager;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceDownloadTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    @Test
    public void completedDownloadIsListedAndPlaysFromItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity is built before sign-in, so it starts the config and content sync itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSupport.signIn(null);
        StandInSupport.waitFor(() -> ShowDataManager.getEpisode("e-s1-1") != null);
        // 1600 bytes last 100 ms in the player stand-in; the served episode-1.mp3 lasts 3000 ms.
        Files.write(new File(app.getFilesDir(), "e-s1-1.mp3").toPath(), new byte[1600]);
        // With the file already on disk, startDownload marks the download completed at once.
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-1"));

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_library);
        // Idles the main looper so the library screen is shown and its lists are bound.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = main.findViewById(R.id.categories_list);
        // Clicks the title of the fourth category row; the first row of the content list it opens
        // is expected to be this download.
        categories.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View row = ((RecyclerView) main.findViewById(R.id.content_list)).findViewHolderForAdapterPosition(0).itemView;
        // A hidden progress view shows the row as completed.
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());

        // Clears the services started so far, so the next started service is the one this click
        // starts.
        shadowOf(app).clearStartedServices();
        row.findViewById(R.id.container).performClick();
        // -1 marks no broadcast yet; the receiver passes it as the default, so a broadcast without
        // DURATION leaves the value unchanged.
        long[] duration = {-1};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                duration[0] = intent.getLongExtra("DURATION", duration[0]);
            }
        }, new IntentFilter("PlayerService"));
        // Builds PlayerService directly with the intent the click started and delivers it as start
        // id 1.
        Robolectric.buildService(PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        StandInSupport.waitFor(() -> duration[0] != -1);
        // 100 ms matches the 1600-byte local file, not the 3000 ms served file, so playback used
        // the downloaded copy.
        assertEquals(100, duration[0]);
    }
}
