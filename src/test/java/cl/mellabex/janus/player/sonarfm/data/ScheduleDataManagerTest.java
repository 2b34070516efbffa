package cl.mellabex.janus.player.sonarfm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDataManagerTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();
    /**
     * Saved so tearDown can restore it, because liveShowFollowsTheClockInTheDeviceZone changes the
     * JVM-wide default zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    /**
     * Index 0 is set by onSuccess and index 1 by onFailure; a test resets a flag itself before
     * reusing it.
     */
    private final boolean[] outcome = new boolean[2];

    @Before
    public void setUp() {
        StandInSupport.configure();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    private final ScheduleDataManager.Listener listener = new ScheduleDataManager.Listener() {
        @Override
        public void onSuccess() {
            outcome[0] = true;
        }

        @Override
        public void onFailure() {
            outcome[1] = true;
        }
    };

    /**
     * Starts a download and idles the main looper until the listener reports either outcome.
     */
    private void download() {
        ScheduleDataManager.downloadSchedules(listener);
        StandInSupport.waitFor(() -> outcome[0] || outcome[1]);
    }

    /**
     * Linear search over the stored list; returns null when no entry has that id.
     */
    private static Schedule byId(String id) {
        for (Schedule schedule : ScheduleDataManager.getScheduleList()) {
            if (schedule.getId().equals(id)) return schedule;
        }
        return null;
    }

    @Test
    public void downloadStoresTheDayWithHostsImagesAndDefaultSlots() {
        download();
        assertTrue(outcome[0]);

        List<String> ids = new ArrayList<>();
        for (Schedule schedule : ScheduleDataManager.getScheduleList()) ids.add(schedule.getId());
        // The numeric ids are expected alongside the downloaded "sch-" entries.
        assertTrue(ids.containsAll(List.of("1", "2", "3", "5", "6", "sch-1", "sch-2", "sch-3", "sch-4")));
        assertFalse("21:00 entries are dropped", ids.contains("sch-5"));
        assertFalse("other streams are not asked for", ids.contains("sch-6"));

        // Host names are joined as one name, two names with " y ", and three or more with ", " and
        // " y " before the last.
        assertEquals("Conduce: Javiera Soto", byId("sch-1").getDescription());
        assertEquals("Conduce: Tomás Fuentes y Valentina Muñoz", byId("sch-2").getDescription());
        assertEquals("Conduce: Ignacio Pérez, Francisca Díaz y Martín Reyes", byId("sch-3").getDescription());
        assertEquals("https://images.sonar.example/s1-portada.png", byId("sch-1").getImageURL());
        assertEquals("s2", byId("sch-2").getShowId());
        // sch-4 comes with no show id, so it is stored as null.
        assertNull(byId("sch-4").getShowId());

        // Start hours are collected in the returned order; matching a sorted copy shows the monday
        // list is ordered by start hour, ascending.
        List<Integer> hours = new ArrayList<>();
        for (Schedule schedule : ScheduleDataManager.getScheduleList("monday")) {
            assertTrue(schedule.getDays().contains("monday"));
            hours.add(schedule.getStartHour());
        }
        List<Integer> sorted = new ArrayList<>(hours);
        Collections.sort(sorted);
        assertEquals(sorted, hours);
        assertTrue(ScheduleDataManager.getScheduleList("saturday").size() == 2);

        // The program list leaves out every entry named "Música", and four remain.
        for (Schedule program : ScheduleDataManager.getScheduleListForPrograms()) {
            assertFalse(program.getName().equals("Música"));
        }
        assertEquals(4, ScheduleDataManager.getScheduleListForPrograms().size());
    }

    @Test
    public void liveShowFollowsTheClockInTheDeviceZone() {
        download();
        // Worked example: at 20:xx UTC, (15 - 20 + 36) % 24 - 12 = -5, and GMT-5 gives 15:xx; the
        // +36 keeps the left side positive so % never goes negative, and offsets stay within
        // -12..11.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset that makes the local time 15:xx.
        int offset = ((15 - utcHour + 36) % 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));

        // Read after the zone change, so the day is the local one, which may differ from the UTC
        // day.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // At 15:xx the live show is expected to be "5" on weekends and "sch-3" on weekdays.
        assertEquals(weekend ? "5" : "sch-3", ScheduleDataManager.getActualLiveShow().getId());

        // With an empty list a placeholder with id "-1" is returned, its days set to today's day
        // string.
        Schedule placeholder = ScheduleDataManager.getActualLiveShow(new ArrayList<>());
        assertEquals("-1", placeholder.getId());
        assertEquals(Utils.getDayOfWeekString(day), placeholder.getDays());
    }

    @Test
    public void showsWithoutImagesAreStoredWithThePlaceholderImage() throws Exception {
        // The first %s completes the id and the second adds fields to show_id: "a" gets an empty
        // images array, "b" has no images key.
        String entry = "{\"_id\":\"sch-%s\",\"name\":\"Sin imagen\",\"recurrency\":{\"days\":\"monday\",\"start_hour\":8,\"duration\":3600},"
                + "\"show_info\":{\"show_id\":{\"_id\":\"s9\"%s}}}";
        // A loopback socket on a free port with a backlog of 1; answer() serves exactly one
        // request, ignoring its path.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Utils.APP_CONFIG.MS_BASE_URL = "http://localhost:" + server.getLocalPort() + "/";
            ScheduleDataManager.downloadSchedules(listener);
            // Called after the download has started; accept() blocks until the request arrives.
            StandInSupport.answer(server, path -> "{\"data\":[" + String.format(entry, "a", ",\"images\":[]") + "," + String.format(entry, "b", "") + "]}");
            StandInSupport.waitFor(() -> outcome[0] || outcome[1]);
        }
        assertTrue(outcome[0]);
        assertEquals("#", byId("sch-a").getImageURL());
        assertEquals("#", byId("sch-b").getImageURL());
    }

    @Test
    public void failedDownloadCallsOnFailureAndKeepsTheStoredDay() {
        download();
        Utils.APP_CONFIG.MS_BASE_URL = backend.baseUrl() + "missing/";
        // Only the success flag needs resetting, since onFailure has not been called yet.
        outcome[0] = false;
        download();
        assertTrue(outcome[1]);
        // sch-1 from the first download is still stored after the failed one.
        assertTrue(byId("sch-1") != null);
    }
}
