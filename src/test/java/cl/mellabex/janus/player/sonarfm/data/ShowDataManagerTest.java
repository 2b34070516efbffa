package cl.mellabex.janus.player.sonarfm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Season;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowDataManagerTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();

    @Before
    public void setUp() {
        ConfigDataManager.downloadConfig(ShowDataManager::downloadShows);
        StandInSupport.waitFor(() -> !ShowDataManager.getShows().isEmpty());
    }


    /**
     * Maps a mixed list to ids; any item that is neither a Show nor a Season is cast to Episode.
     */
    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            ids.add(item instanceof Show ? ((Show) item).getId()
                    : item instanceof Season ? ((Season) item).getId() : ((Episode) item).getId());
        }
        return ids;
    }

    @Test
    public void syncedShowsAnswerTheQueries() {
        // s3 is stored but left out of the listed shows.
        assertEquals(List.of("s1", "s2"), ids(ShowDataManager.getShows()));
        assertNotNull("a hidden show is stored, just not listed", ShowDataManager.getShow("s3"));

        // Seasons are listed newest first, and a season's episodes in descending order.
        assertEquals(List.of("se-s1-2026", "se-s1-2025"), ids(ShowDataManager.getShowSeasonList("s1")));
        assertEquals(List.of("se-s2-2026"), ids(ShowDataManager.getShowSeasonList("s2")));
        assertEquals(List.of("e-s1-5", "e-s1-4", "e-s1-3"), ids(ShowDataManager.getSeasonEpisodes("se-s1-2026")));
        assertEquals("2026", ShowDataManager.getSeason("se-s1-2026").getTitle());

        // Years and months come back as strings, newest first; months are unpadded numbers as
        // text.
        assertEquals(List.of("2026", "2025"), ShowDataManager.getShowYears("s1"));
        assertEquals(List.of("12", "11", "10"), ShowDataManager.getShowMonths("s1", "2026"));
        assertEquals(List.of("e-s1-4"), ids(ShowDataManager.getMonthlyEpisodes("se-s1-2026", "11")));
        assertEquals(List.of("e-s1-2"), ids(ShowDataManager.getMonthlyShowEpisodes("s1", "12", "2025")));
        assertEquals("e-s1-3", ShowDataManager.getEpisodeByContentId("cv-s1-3").getId());
    }

    @Test
    public void episodeBetweenDatesIsTheFirstPlayableOneOrNotAvailable() throws Exception {
        // Both callbacks append to one list, so the tests wait on its size and read each answer by
        // position.
        List<Object> answers = new ArrayList<>();
        ShowDataManager.EpisodeListener listener = new ShowDataManager.EpisodeListener() {
            @Override
            public void onSuccess(Episode episode) {
                answers.add(episode);
            }

            @Override
            public void onFail(String message) {
                answers.add(message);
            }
        };

        // The November 2026 range is expected to give e-s1-4.
        ShowDataManager.downloadEpisodeBetweenDates("s1", "2026-11-01T00:00:00.000Z", "2026-12-01T00:00:00.000Z", listener);
        StandInSupport.waitFor(() -> answers.size() == 1);
        assertEquals("e-s1-4", ((Episode) answers.get(0)).getId());

        // A range with no episodes fails with "No disponible".
        ShowDataManager.downloadEpisodeBetweenDates("s1", "2024-01-01T00:00:00.000Z", "2024-02-01T00:00:00.000Z", listener);
        StandInSupport.waitFor(() -> answers.size() == 2);
        assertEquals("No disponible", answers.get(1));

        // Shows missing their seasons, a season's episodes, or the first content's value or meta.
        String[] shows = {"{}", "{\"seasons\":[{}]}", "{\"seasons\":[{\"episodes\":[{\"content\":[{}]}]}]}",
                "{\"seasons\":[{\"episodes\":[{\"content\":[{\"value\":{}}]}]}]}"};
        // Each loop points MS_BASE_URL at a loopback socket that answers one request, serving a
        // show with one part missing.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Utils.APP_CONFIG.MS_BASE_URL = "http://localhost:" + server.getLocalPort() + "/";
            for (String show : shows) {
                // Taken before the call so the wait knows how many answers to expect; the show
                // JSON is the assertion message, so a failure names the case.
                int count = answers.size() + 1;
                ShowDataManager.downloadEpisodeBetweenDates("s9", "2026-11-01T00:00:00.000Z", "2026-12-01T00:00:00.000Z", listener);
                StandInSupport.answer(server, path -> "{\"data\":[" + show + "]}");
                StandInSupport.waitFor(() -> answers.size() == count);
                assertEquals(show, "No disponible", answers.get(count - 1));
            }
        }
    }
}
