/*
 * Tests MessagingService under Robolectric against a local back end that a JUnit rule starts for
 * each test. Messages go straight into onMessageReceived; the new notification is found by diffing
 * the shadow NotificationManager's list, and its content PendingIntent is replayed into
 * MainActivity to see what that starts. The tests check that only a signed-in user is notified,
 * that each notification keeps its own link, that an episode link starts playback in a running
 * activity, and that a new push token reaches the device list.
 */
package cl.mellabex.janus.player.sonarfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;

import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a fresh test instance for each test method, so each test gets its own created
     * service.
     */
    private final MessagingService service = Robolectric.buildService(MessagingService.class).create().get();


    /** Delivers a message with that url (null for none); returns the notification it shows, or null if none. */
    private Notification receive(String url) {
        Bundle data = new Bundle();
        // The payload is JSON with single quotes holding title and message, plus an extra object
        // with the url when one is given.
        data.putString("notification", "{'title':'Hoy','message':'Escucha'" + (url == null ? "}" : ",'extra':{'url':'" + url + "'}}"));
        List<Notification> before = new ArrayList<>(notifications());
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = new ArrayList<>(notifications());
        // Notifications accumulate across calls, so removing the earlier ones leaves only those
        // this message added.
        shown.removeAll(before);
        if (shown.isEmpty()) return null;
        Notification n = shown.get(0);
        assertEquals("sonar_notify_channel", n.getChannelId());
        assertEquals("Hoy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Escucha", n.extras.getString(Notification.EXTRA_TEXT));
        return n;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The intent that tapping the notification opens. */
    private static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void signedInMessageShowsNotificationWhoseTapOpensTheLink() {
        // Before any sign-in, the same message must produce no notification.
        assertNull(receive("https://sonar.example/n/1"));
        StandInSupport.signIn(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(receive("https://sonar.example/n/1"))).setup().get();
        // MainActivity is expected to pass the tapped link on by starting WebViewActivity with it
        // under url_extra.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://sonar.example/n/1", web.getStringExtra("url_extra"));
    }

    @Test
    public void eachNotificationOpensItsOwnLinkAndOneWithoutUrlOnlyTheApp() {
        StandInSupport.signIn(null);
        // A message without a notification payload shows nothing at all.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(notifications().isEmpty());
        Notification older = receive("https://sonar.example/n/1");
        receive("https://sonar.example/n/2");
        // The first notification is tapped after a second one has arrived, showing that the newer
        // pending intent did not replace the older one's link.
        Intent web = shadowOf(Robolectric.buildActivity(MainActivity.class, tap(older)).setup().get()).getNextStartedActivity();
        assertEquals("https://sonar.example/n/1", web.getStringExtra("url_extra"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(receive(null))).setup().get();
        // Without a url, the tap opens MainActivity and nothing further is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void episodeNotificationPlaysTheEpisodeWhenBroughtBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for the show data to load so the episode can be found when its link arrives.
        StandInSupport.waitFor(() -> ShowDataManager.getEpisode("e-s1-2") != null);
        StandInSupport.signIn(null);
        // Clears services started during setup so the next checks see only those the taps cause.
        shadowOf(app).clearStartedServices();
        // newIntent delivers the tap to the running activity, and a link to a show alone starts no
        // service.
        controller.newIntent(tap(receive("show/s1")));
        assertNull(shadowOf(app).getNextStartedService());
        controller.newIntent(tap(receive("show/s1/e-s1-2")));
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("e-s1-2", play.getStringExtra("PLAYER_MEDIA_ID_EXTRA"));
        // The media URL is expected to be the back end's base URL plus the episode's media path.
        assertEquals(backend.baseUrl() + "media/episode-2.mp3", play.getStringExtra("URL"));
    }

    @Test
    public void newTokenOfSignedInCustomerReachesDeviceList() {
        StandInSupport.signIn(null);
        service.onNewToken("tok-1");
        // Registration is asynchronous, so the test polls the device list until the token appears
        // before comparing the whole body.
        StandInSupport.waitFor(() -> devices().contains("tok-1"));
        assertEquals("{\"data\":[{\"token\":\"tok-1\",\"uuid\":\"cust-1\",\"username\":\"oyente\"}]}", devices());
    }

    private String devices() {
        try (InputStream in = new URL(backend.baseUrl() + "snp/devices").openStream()) {
            return new String(in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
