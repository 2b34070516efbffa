package cl.mellabex.janus.player.sonarfm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;
import cl.mellabex.janus.player.sonarfm.service.PlayerService;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The content sync that MainActivity starts once the configuration is in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDataManagerTest {

    /**
     * Started with port 0, so the base URL changes on every run; every URL a test compares must be
     * built from backend.baseUrl().
     */
    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    /**
     * Builds MainActivity through setup, then idles the main looper until each content kind is
     * stored, and checks that the first service it started is PlayerService.
     */
    private void startAndWaitForContent() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Realm realm = Realm.getDefaultInstance();
        StandInSupport.waitFor(() -> !ShowDataManager.getShows().isEmpty()
                && realm.where(Topic.class).count() == 2 && realm.where(Highlight.class).count() == 3
                && ArticlesDataManager.getTvItem("tv-2") != null && !ScheduleDataManager.getScheduleList().isEmpty());
        // Articles are checked only once, after the wait, so the test expects all five to be
        // stored by the time the other conditions hold.
        assertEquals(5, realm.where(Article.class).count());

        // Only the first started service is inspected, so MainActivity must start PlayerService
        // before starting any other service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void startLoadsConfigThenSyncsEveryContent() {
        // PRODUCER_ID is blanked and MS_BASE_URL given a fixed localhost value, so the assertions
        // below pass only if the config download overwrote both.
        Utils.APP_CONFIG.PRODUCER_ID = "";
        Utils.APP_CONFIG.MS_BASE_URL = "http://localhost:8080/ms/";
        startAndWaitForContent();

        assertEquals("prod-1", Utils.APP_CONFIG.PRODUCER_ID);
        assertEquals("stream-1", Utils.APP_CONFIG.STREAM_ID);
        assertEquals(backend.baseUrl() + "ms/", Utils.APP_CONFIG.MS_BASE_URL);
        assertEquals("https://sonar.example/compartir/%s", Utils.APP_CONFIG.SHARE_URL);
        assertNotNull(Utils.APP_CONFIG.ADS_UNIT_ID);
    }

    @Test
    public void failedConfigKeepsEarlierValuesAndStartGoesOn() {
        Utils.APP_CONFIG.CONFIG_URL = backend.baseUrl() + "missing/";
        Utils.APP_CONFIG.MS_BASE_URL = backend.baseUrl() + "ms/";
        Utils.APP_CONFIG.SONAR_BASE_URL = backend.baseUrl() + "sonar/";
        Utils.APP_CONFIG.PRODUCER_ID = "prod-1";
        Utils.APP_CONFIG.STREAM_ID = "stream-1";
        Utils.APP_CONFIG.SHARE_URL = "earlier %s";
        startAndWaitForContent();

        // The marker value surviving shows that a failed config download leaves the earlier
        // settings in place.
        assertEquals("earlier %s", Utils.APP_CONFIG.SHARE_URL);
    }
}
