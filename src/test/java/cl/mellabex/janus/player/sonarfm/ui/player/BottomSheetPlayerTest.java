/*
 * Robolectric tests of the player sheet. setUp shifts the default time zone so the local hour is
 * 12, then writes backend data with three shows and four schedule slots to a temp file. It starts
 * StandInBackend on that file, builds MainActivity and waits until the live slot plays. Tests
 * press sheet buttons, deliver new intents, drive the seek bar through its listener and change
 * Realm rows, then read texts, icons and progress. await() pumps started services on each poll,
 * and show, ep and slot build the JSON with single quotes that setUp turns into double quotes.
 */
package cl.mellabex.janus.player.sonarfm.ui.player;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StandInBackend;
import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.service.PlayerService;
import cl.mellabex.janus.player.sonarfm.service.PlayerServiceController;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.player.adapter.LiveCarouselAdapter;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.material.button.MaterialButton;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The player through PlayerServiceController, a real PlayerService (its start commands pumped in),
 * HlsExoPlayer and the sheet's broadcasts. Local time is set to 12:xx; "En Vivo" (10-15) is live,
 * "Mañanas" (8-10) has an episode recorded today, "Bloque B" (7-8) has none.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetPlayerTest {

    /**
     * Holds the data file that the backend is started with. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test instance is created, before setUp changes the default zone. tearDown
     * restores it because the default is shared by the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private StandInBackend backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BottomSheetPlayer sheet;

    @Before
    public void setUp() throws Exception {
        // Picks the offset that makes local time 12:xx. For example, at UTC hour 15 the offset is
        // -3 and the zone is "GMT-3". At UTC hour 0 it is +12 and the zone is "GMT+12".
        int offset = 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
        // Today's date in that zone, so Ep 2 of sA is recorded at 09:00 local today and falls
        // inside the Mañanas slot.
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(offset));
        String all = "monday,tuesday,wednesday,thursday,friday,saturday,sunday";
        // sA has episodes 3, 2 and 1, and only Ep 2 is recorded today. sB's single episode is on a
        // past date, and sL has none. The slots are Bloque B 7-8, Mañanas 8-10 and En Vivo 10-15
        // (18000 s), plus Otro Día, which runs only on tomorrow's weekday.
        String data = ("{'config':{'share_url':'s/%s','producer_id':'p','stream_id':'st','tagDFP':'/0/b'},'shows':["
                + show("sA", "Ana", ep("sA", 3, "2025-03-01T09:00:00Z", 1) + ","
                        + ep("sA", 2, today.atTime(9, 0).toInstant(ZoneOffset.ofHours(offset)) + "", 1) + ","
                        + ep("sA", 1, "2025-03-02T09:00:00Z", 2))
                + "," + show("sB", "Beto", ep("sB", 1, "2025-03-03T07:00:00Z", 1)) + "," + show("sL", "Lia", "")
                + "],'schedule':[" + slot("Bloque B", 7, 3600, all, "sB", offset) + ","
                + slot("Mañanas", 8, 7200, all, "sA", offset) + "," + slot("En Vivo", 10, 18000, all, "sL", offset) + ","
                + slot("Otro Día", 11, 3600, today.plusDays(1).getDayOfWeek().name().toLowerCase(), "sL", offset)
                + "]}").replace('\'', '"');
        File file = tmp.newFile();
        Files.writeString(file.toPath(), data);
        // startBackend takes the file path, and tearDown stops what it returns.
        backend = StandInSupport.startBackend(file.toPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        sheet = activity.findViewById(R.id.bottom_sheet_player);
        // Every test starts from the live slot playing.
        await(() -> text(R.id.player_title).equals("En Vivo") && sheet.isPlaying());
    }

    @After
    public void tearDown() {
        backend.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void liveStartShowsSlotTodaysCarouselAndPrograms() {
        // The detail joins the slot's days, its hours from start to start plus duration, and the
        // show's host.
        assertEquals("Lunes a Domingo de 10:00 - 15:00\nConduce: Lia", text(R.id.player_detail));
        assertEquals(text(R.id.player_detail), text(R.id.peek_detail));
        LiveCarouselAdapter carousel = (LiveCarouselAdapter) sheet.carouselList.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < carousel.getItemCount(); i++) names.add(carousel.getItemAtPosition(i).getName());
        // Positions 1 to 3 hold today's slots in start order. Otro Día is left out because it airs
        // on another weekday.
        assertEquals(List.of("Bloque B", "Mañanas", "En Vivo"), names.subList(1, 4));
        assertFalse(names.contains("Otro Día"));
        // Position 3 is the live slot, so the carousel starts on it.
        assertEquals(3, carousel.getSelectedItem());
        assertEquals(4, ((RecyclerView) sheet.findViewById(R.id.programs_list)).getAdapter().getItemCount());
    }

    @Test
    public void playPauseFlipsBothIcons() {
        MaterialButton button = sheet.findViewById(R.id.play_pause_btn);
        MaterialButton peek = sheet.findViewById(R.id.peek_action_button);
        // Pausing gives the main button the outlined play icon and the peek button the filled one.
        // Resuming from the peek button gives both a pause icon.
        button.performClick();
        await(() -> !sheet.isPlaying());
        assertEquals(R.drawable.ic_play_circle_outline, shadowOf(button.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_play_circle_filled, shadowOf(peek.getIcon()).getCreatedFromResId());
        peek.performClick();
        await(sheet::isPlaying);
        assertEquals(R.drawable.ic_pause_min, shadowOf(button.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_pause_circle_filled, shadowOf(peek.getIcon()).getCreatedFromResId());
    }

    @Test
    public void liveCarouselPreviousPlaysEarlierSlotEpisodeAndSeeksBehindLive() {
        // Previous from live moves to Mañanas and plays Ep 2, the episode recorded today, whose
        // timer shows 00:03.
        click(R.id.previous_btn);
        await(() -> text(R.id.player_title).equals("Mañanas") && text(R.id.timer_duration).equals("00:03"));
        String moment = share();
        // A past slot is shared as share_url with "momento/" and a time in milliseconds.
        // substring(10) skips the ten characters of "s/momento/", and the time must be within a
        // minute of now.
        assertTrue(moment.startsWith("s/momento/"));
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(moment.substring(10))) < 60000);
        // Advancing 3 s runs through the 3 s episode, and playback stops at its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(sheet.isPlaying());
        click(R.id.previous_btn); // "Bloque B" recorded nothing today
        // The refusal appears as a toast, and the title stays on Mañanas.
        await(() -> "No disponible".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mañanas", text(R.id.player_title));

        click(R.id.next_btn);
        await(() -> text(R.id.player_title).equals("En Vivo") && sheet.isLive());
        SeekBar bar = sheet.findViewById(R.id.player_seekbar);
        click(R.id.backwards_btn);
        // Secondary progress marks the live edge. Backwards puts progress 15 behind it, and
        // forward brings it back.
        await(() -> bar.getSecondaryProgress() - bar.getProgress() == 15);
        click(R.id.forward_btn);
        await(() -> bar.getSecondaryProgress() == bar.getProgress());
        // The drag is simulated by calling the seek bar's listener directly around a setProgress,
        // 60 behind the edge.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getSecondaryProgress() - 60);
        drag.onStopTrackingTouch(bar);
        await(() -> bar.getSecondaryProgress() - bar.getProgress() == 60);
        // Next while behind live returns playback to the live edge.
        click(R.id.next_btn);
        await(() -> bar.getSecondaryProgress() == bar.getProgress());
    }

    @Test
    public void episodeShowsDurationProgressAndStepsThroughItsCarousel() {
        // The episode must be cached before the intent is delivered.
        await(() -> ShowDataManager.getEpisode("eA2") != null);
        // newIntent hands the EPISODE extra to the running activity rather than starting a new
        // one.
        controller.newIntent(new Intent().putExtra("EPISODE", "eA2"));
        await(() -> text(R.id.timer_duration).equals("00:03"));
        assertEquals("Ep 2", text(R.id.player_title));
        // The service's foreground notification shows the episode title, and its channel must be
        // registered with NotificationManager.
        Notification notification = shadowOf(StandInSupport.playerService().get()).getLastForegroundNotification();
        assertEquals("Ep 2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()));
        SeekBar bar = sheet.findViewById(R.id.player_seekbar);
        // The maximum is in milliseconds: a 3 s episode gives 3000. After 1 s the progress is 1000
        // and the timer reads 00:01.
        assertEquals(3000, bar.getMax());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", text(R.id.timer_actual));
        assertEquals(1000, bar.getProgress());

        // Asked again what plays, the service keeps the episode and the sheet restarts it.
        PlayerServiceController.startPlayer();
        await(() -> bar.getProgress() == 0);
        assertEquals("Ep 2", text(R.id.player_title));
        assertFalse(sheet.isLive());
        // An episode is shared as share_url with "podcast/" and the episode id.
        assertEquals("s/podcast/eA2", share());

        click(R.id.next_btn);
        // Within the episode carousel, next moves from Ep 2 to Ep 1 (00:02), and previous moves
        // back.
        await(() -> text(R.id.player_title).equals("Ep 1") && text(R.id.timer_duration).equals("00:02"));
        click(R.id.previous_btn);
        await(() -> text(R.id.player_title).equals("Ep 2") && text(R.id.timer_duration).equals("00:03"));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Seeks to 1500 ms. After one more second the position is 2500 ms, and the timer shows
        // whole seconds, "00:02".
        bar.setProgress(1500);
        drag.onStopTrackingTouch(bar);
        // Pumps any start commands the seek produced before the clock advances.
        StandInSupport.runStartedServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:02", text(R.id.timer_actual));

        int progress = bar.getProgress();
        // After onDestroy the service stops itself, and two more seconds must leave the progress
        // where it was.
        PlayerServiceController.onDestroy();
        StandInSupport.runStartedServices();
        assertTrue(shadowOf(StandInSupport.playerService().get()).isStoppedBySelf());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void episodesShownAfterAnEarlierShowLeaveLiveMode() {
        click(R.id.previous_btn);
        await(() -> text(R.id.player_title).equals("Mañanas") && text(R.id.timer_duration).equals("00:03"));
        // The episode intent arrives while the sheet is showing a past slot.
        controller.newIntent(new Intent().putExtra("EPISODE", "eA2"));
        SeekBar bar = sheet.findViewById(R.id.player_seekbar);
        // Waiting for the duration and the end of buffering makes the title and carousel checks
        // below run on the episode.
        await(() -> bar.getMax() == 3000 && !sheet.findViewById(R.id.player_buffering_progress).isShown());
        assertEquals("Ep 2", text(R.id.player_title));
        // The carousel now holds sA's three episodes instead of the day's slots.
        assertEquals(3, sheet.carouselList.getAdapter().getItemCount());
        assertEquals("s/podcast/eA2", share());
        click(R.id.next_btn);
        await(() -> text(R.id.player_title).equals("Ep 1") && text(R.id.timer_duration).equals("00:02"));
    }

    @Test
    public void liveNextFetchesNeitherTheLiveShowNorAnEmptySlot() {
        LiveCarouselAdapter carousel = (LiveCarouselAdapter) sheet.carouselList.getAdapter();
        carousel.setSelectedItem(2); // one back from the live show: both are redrawn
        assertFalse(overlayShown(2));
        assertTrue(overlayShown(3));
        // Changes to managed Realm objects must be made inside a transaction. Clearing showId on
        // positions 1 and 2 leaves those slots with no show.
        Realm.getDefaultInstance().executeTransaction(r -> {
            carousel.getItemAtPosition(1).setShowId(null);
            carousel.getItemAtPosition(2).setShowId(null);
        });
        for (int selected : new int[] {1, 0}) { // the empty slot next to the live show, then two before it
            carousel.setSelectedItem(selected);
            click(R.id.next_btn);
            // Pressing next from either selection must open no dialog.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void downloadIsTheCarouselsOnlyItemUntilLiveComesBack() throws Exception {
        LiveCarouselAdapter carousel = (LiveCarouselAdapter) sheet.carouselList.getAdapter();
        Realm.getDefaultInstance().executeTransaction(r -> r.delete(Schedule.class)); // as after an offline start
        Download download = new Download();
        download.setItemId("eA1");
        download.setTitle("Ana");
        download.setImage("#");
        download.setFileURI("eA1.mp3");
        // A 32000-byte file is written under the files dir with the name used as the download's
        // file URI, so playback finds a local file.
        Files.write(new File(activity.getFilesDir(), "eA1.mp3").toPath(), new byte[32000]);
        activity.playDownload(download);
        await(() -> !sheet.isLive() && sheet.isPlaying());
        // With the schedule deleted, the download is the carousel's only item and shows no
        // overlay. Next and previous leave it in place.
        assertEquals(1, carousel.getItemCount());
        assertFalse(overlayShown(0));
        click(R.id.next_btn);
        click(R.id.previous_btn);
        assertEquals("Ana", text(R.id.player_title));
        assertEquals("s/podcast/eA1", share());
        // Going back to live with no schedule shows "Música" and empties the carousel.
        activity.onLiveButtonPressed(false);
        await(() -> text(R.id.player_title).equals("Música"));
        assertEquals(0, carousel.getItemCount());
    }

    @Test
    public void streamBehindTheLiveWindowIsPreparedAgain() {
        List<Boolean> buffering = new ArrayList<>();
        // Builds HlsExoPlayer directly and records each buffering flag it reports. isBuffering
        // returns the result of add, which is true for an ArrayList.
        HlsExoPlayer hls = new HlsExoPlayer(activity, new HlsExoPlayer.MediaProgressCallback() {
            public void onProgress(long progress) { }

            public void onDuration(long duration) { }

            public boolean isPlaying(boolean isPlaying) {
                return isPlaying;
            }

            public boolean isBuffering(boolean isBuffering) {
                return buffering.add(isBuffering);
            }
        });
        hls.startPlayer(Utils.APP_CONFIG.getLive(), "live");
        // One prepare gives one buffering cycle, true then false.
        await(() -> buffering.equals(List.of(true, false)));
        // A BehindLiveWindowException error must prepare the stream again, which shows as a second
        // true/false cycle.
        hls.onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        await(() -> buffering.equals(List.of(true, false, true, false)));
        hls.releasePlayer();
    }

    private boolean overlayShown(int position) {
        // Idles first so the carousel has bound the holder at that position. Otherwise the lookup
        // can return null.
        shadowOf(getMainLooper()).idle();
        return sheet.carouselList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.overlay).getVisibility() == View.VISIBLE;
    }

    private static String show(String id, String host, String episodes) {
        // %1$s reuses the id, so the season id is "se" plus the show id. For example, "sA" gives
        // "sesA", which ep() uses as the season.
        return String.format("{'_id':'%s','producer':'p','type':'radioshow','custom':{'hide-mobile':false},"
                + "'images':[{'path':'#'}],'hosts':[{'name':'%s'}],'seasons':[{'_id':'se%1$s','title':'2025',"
                + "'order':1,'show':'%1$s','episodes':[%s]}]}", id, host, episodes);
    }

    /** Episode "Ep order" of show, first broadcast in March 2025, with a stand-in media file. */
    private static String ep(String show, int order, String recorded, int media) {
        // For ep("sA", 2, …, 1), the id is "e" + "A" + 2 = "eA2" and the title is "Ep 2". The
        // plain %s after %d takes the third argument (the show), and 'se%3$s' yields "sesA". The
        // media number selects which episode file the meta url names.
        return String.format("{'_id':'e%s%d','title':'Ep %2$d','order':%2$d,'first_emision':'2025-03-01T10:00:00.000Z',"
                + "'show':'%s','season':'se%3$s','content':[{'value':{'date_recorded':'%s',"
                + "'meta':[{'url':'{base}media/episode-%d.mp3'}]}}]}", show.substring(1), order, show, recorded, media);
    }

    private static String slot(String name, int hour, int duration, String days, String show, int offset) {
        // The slot's id and name are both the name. The arguments fill show, days, tz_offset,
        // start hour and duration in seconds, so 18000 is five hours.
        return String.format("{'_id':'%s','stream':'st','name':'%1$s','show':'%s','recurrency':{'days':'%s',"
                + "'tz_offset':%d,'start_hour':%d,'start_minute':0,'duration':%d}}", name, show, days, offset, hour, duration);
    }

    private String share() {
        click(R.id.share_button);
        // The share button starts a chooser, and the shared text is in the send intent carried as
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private void click(int id) {
        sheet.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    /**
     * Runs started services before each check, so PlayerService handles the commands the sheet
     * sends while the test waits.
     */
    private void await(BooleanSupplier condition) {
        StandInSupport.waitFor(() -> {
            StandInSupport.runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
