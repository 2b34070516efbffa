package cl.mellabex.janus.player.sonarfm.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;

import com.google.gson.Gson;

import io.realm.RealmResults;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDataManagerTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();
    /**
     * Read once per test instance, after Robolectric has set up the application.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Before
    public void setUp() {
        // Signs in first because every record below is looked up under "cust-1", the customer the
        // sample account is expected to give.
        StandInSupport.signIn(null);
        // Shows are downloaded from the config callback, so they sync only after the config is in;
        // waiting for e-s1-1 ensures episodes are stored too.
        ConfigDataManager.downloadConfig(ShowDataManager::downloadShows);
        StandInSupport.waitFor(() -> ShowDataManager.getEpisode("e-s1-1") != null);
    }


    @Test
    public void downloadIsRecordedUntilCompletedAndRemoveDeletesIt() throws Exception {
        RealmResults<Download> all = DownloadDataManager.getAll("cust-1");
        List<String> seen = new ArrayList<>();
        // Records the status of the first record on each change, so seen holds the status
        // transitions in order.
        all.addChangeListener(r -> seen.add(r.get(0).getStatus()));
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-2"));
        StandInSupport.waitFor(() -> seen.contains("COMPLETED"));
        // The exact list rules out repeated or skipped statuses: queued, then downloading, then
        // completed.
        assertEquals(Arrays.asList("QUEUED", "DESCARGANDO", "COMPLETED"), seen);
        File file = new File(dir, "e-s1-2.mp3");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/media/episode-2.mp3")), Files.readAllBytes(file.toPath()));

        // Starting an episode that already has a record must not add a second one.
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-2"));
        assertEquals(1, all.size());
        // Listeners are removed before remove() empties the results, since the listener's r.get(0)
        // would fail on an empty list.
        all.removeAllChangeListeners();

        DownloadDataManager.remove("cust-1", "e-s1-2");
        assertFalse(DownloadDataManager.exist("e-s1-2", "cust-1"));
        assertFalse(file.exists());
    }

    @Test
    public void failedDownloadLeavesNoRecordSoItCanBeTriedAgain() {
        Episode missing = new Gson().fromJson("{'_id':'e-x','show':'s1','content':[{'value':{'date_recorded':'2026-12-01T10:00:00.000Z',"
                + "'meta':[{'url':'" + backend.baseUrl() + "media/missing.mp3'}]}}]}", Episode.class);
        // Two attempts: startDownload records QUEUED synchronously, the failure then deletes the
        // record, and the second attempt proves the first left nothing behind to block a retry.
        for (int attempt = 0; attempt < 2; attempt++) {
            DownloadDataManager.startDownload(missing);
            assertEquals("QUEUED", DownloadDataManager.get("e-x", "cust-1").getStatus());
            StandInSupport.waitFor(() -> !DownloadDataManager.exist("e-x", "cust-1"));
        }
        assertFalse(new File(dir, "e-x.mp3").exists());
    }

    @Test
    public void fileAlreadyOnDiskIsCompletedAtOnce() throws Exception {
        // A three-byte file already on disk makes startDownload mark the record COMPLETED
        // synchronously, with no wait.
        Files.write(new File(dir, "e-s1-1.mp3").toPath(), new byte[3]);
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-1"));
        assertEquals("COMPLETED", DownloadDataManager.get("e-s1-1", "cust-1").getStatus());
    }

    @Test
    public void removeCancelsADownloadInProgress() {
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-2"));
        DownloadDataManager.remove("cust-1", "e-s1-2");
        // Waits until no thread whose name starts with "PRDownloader" remains, then idles the main
        // looper so any callbacks they posted run before the checks.
        StandInSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("PRDownloader")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadDataManager.getAll("cust-1").isEmpty());
        assertFalse(new File(dir, "e-s1-2.mp3").exists());
    }
}
