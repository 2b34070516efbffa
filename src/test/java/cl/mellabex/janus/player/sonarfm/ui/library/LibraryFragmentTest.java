/*
 * Robolectric tests of MainActivity's library screen, which lists favourites, downloads and
 * subscriptions by category. Each test can sign in, then start() builds the activity and waits
 * until the data managers hold the items it uses. open() presses the library tab once and keeps
 * the content list in a field, so later categories reuse the same RecyclerView. row() scrolls and
 * idles the main looper before it reads a holder. text() reads either the placeholder or the item
 * description. menu() presses the popup's single entry.
 */
package cl.mellabex.janus.player.sonarfm.ui.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.*;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import io.realm.Realm;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentTest {

    /**
     * The rule's baseUrl() is used to build the episode URL that the favourites test expects.
     */
    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();
    private MainActivity activity;
    /**
     * Stays null until the first open(), so any test that reads it has to call open() first.
     */
    private RecyclerView content;


    /**
     * Scrolling only requests a layout, and idling the main looper runs it. Without the idle,
     * findViewHolderForAdapterPosition can return null and the final dereference throws.
     */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row) {
        // Placeholder rows have a placeholder_text view and item rows do not, so one helper can
        // check both the empty state and real rows.
        return ((TextView) row.findViewById(row.findViewById(R.id.placeholder_text) != null ? R.id.placeholder_text : R.id.content_description)).getText().toString();
    }

    /** Starts the app and waits for its content. */
    private void start() {
        // setup() takes the activity through create, start and resume, so its fragments and
        // background loads have begun.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These ids are the ones the tests below read back. Waiting on all of them keeps a test
        // from opening a category before its content is cached.
        StandInSupport.waitFor(() -> ArticlesDataManager.getArticle("a-1") != null && ArticlesDataManager.getHighlight("h-1") != null
                && ArticlesDataManager.getTvItem("tv-1") != null && ShowDataManager.getShow("s2") != null);
    }

    /** Opens the library and presses a category; returns its first row. */
    private View open(int category) {
        // The navigation button is pressed only on the first call. Later calls only switch
        // category within the list they already found.
        if (content == null) {
            activity.findViewById(R.id.nav_library).performClick();
            content = activity.findViewById(R.id.content_list);
        }
        // The category is its position in categories_list: 0 news, 1 episodes, 2 videos, 3
        // downloads and 4 subscriptions, following the placeholder order in the first test.
        row(activity.findViewById(R.id.categories_list), category).findViewById(R.id.title).performClick();
        return row(content, 0);
    }

    /** Presses the only item of the row's popup menu (delete or unsubscribe). */
    private static void menu(View row) {
        row.findViewById(R.id.options_button).performClick();
        // Robolectric records the latest popup window. Its content view is either the ListView
        // itself or a wrapper whose first child is the list, which is why the next line checks.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = popup instanceof ListView ? (ListView) popup : (ListView) popup.getChildAt(0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Runs the queued work of the deletion so the asserts see the updated adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signedOutEachCategoryShowsItsPlaceholder() {
        // Indexed by category position, so what[k] fills the placeholder of category k.
        String[] what = {"noticias", "episodios", "videos", "descargas", "suscripciones"};
        start();
        for (int k = 0; k < 5; k++) {
            assertEquals("Aún no hay " + what[k] + " en su biblioteca", text(open(k)));
            // When signed out, the placeholder is the adapter's only item.
            assertEquals(1, content.getAdapter().getItemCount());
        }
    }

    private void pressPlays(View row, String id, String url, String title) {
        // Clearing first makes getNextStartedService return the intent that this click starts
        // rather than an older one.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        row.findViewById(R.id.container).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(id, play.getStringExtra("PLAYER_MEDIA_ID_EXTRA"));
        assertEquals(url, play.getStringExtra("URL"));
        // The peek title confirms that the sheet took the item as well as the service.
        assertEquals(title, ((TextView) activity.findViewById(R.id.peek_title)).getText().toString());
    }

    @Test
    public void favouritesListByTypeOpenPlayAndDelete() {
        // Favourites below are stored under "cust-1", the customer these tests treat as signed in.
        StandInSupport.signIn(null);
        start();
        FavoriteDataManager.add("cust-1", ArticlesDataManager.getArticle("a-1"));
        FavoriteDataManager.add("cust-1", ArticlesDataManager.getHighlight("h-1"));
        FavoriteDataManager.add("cust-1", ArticlesDataManager.getTvItem("tv-1"));
        FavoriteDataManager.add("cust-1", ShowDataManager.getEpisode("e-s1-2"));
        // The article and the highlight both land in category 0, so it has two rows. The TV item
        // appears under 2 and the episode under 1.
        View article = open(0);
        assertEquals(2, content.getAdapter().getItemCount());
        assertEquals("Cambios en el transporte", text(article));
        assertEquals("Comienza la temporada de verano", text(row(content, 1)));
        article.findViewById(R.id.container).performClick();
        // Pressing an article starts the web activity with page, share and id extras. The extra
        // keyed by an empty string must be 0.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://sonar.example/noticias/a-1", web.getStringExtra("url_extra"));
        assertEquals("https://sonar.example/compartir/a-1", web.getStringExtra("share_url_extra"));
        assertEquals("a-1", web.getStringExtra("id_extra"));
        assertEquals(0, web.getIntExtra("", -1));
        // Deleting a-1 removes it from the store and from the adapter, so the highlight moves up
        // to row 0.
        menu(article);
        assertFalse(FavoriteDataManager.exist("cust-1", "a-1"));
        assertEquals(1, content.getAdapter().getItemCount());
        assertEquals("Comienza la temporada de verano", text(row(content, 0)));

        assertEquals("Sesión en vivo", text(open(2)));
        // The episode plays from the backend's media path, and the peek title joins the show name
        // and the episode title.
        pressPlays(open(1), "e-s1-2", backend.baseUrl() + "media/episode-2.mp3", "Mañanas Sonar, 1 de diciembre");
    }

    @Test
    public void listsFollowChangesMadeElsewhere() {
        StandInSupport.signIn(null);
        start();
        FavoriteDataManager.add("cust-1", ArticlesDataManager.getArticle("a-1"));
        FavoriteDataManager.add("cust-1", ArticlesDataManager.getArticle("a-2"));
        open(0).findViewById(R.id.container).performClick();
        // The web activity is built from the intent the click started. Pressing favourite there
        // removes a-1, because it is already a favourite.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        web.findViewById(R.id.button_favorite).performClick();
        web.finish();
        // Finishing and idling must be enough for the library to drop a-1 without being reopened.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts laid-out children rather than adapter items, so the check covers the redrawn view
        // and not only the data.
        assertEquals(1, content.getChildCount());
        View left = content.getChildAt(0);
        assertEquals("Balance económico", text(left));
        left.findViewById(R.id.container).performClick();
        assertEquals("a-2", shadowOf(activity).getNextStartedActivity().getStringExtra("id_extra"));

        assertEquals("Aún no hay descargas en su biblioteca", text(open(3)));
        DownloadDataManager.startDownload(ShowDataManager.getEpisode("e-s1-2"));
        // Waits for the download to reach COMPLETED. The row must then show the show title, with
        // its progress view hidden.
        StandInSupport.waitFor(() -> "COMPLETED".equals(DownloadDataManager.get("e-s1-2", "cust-1").getStatus()));
        View download = content.getChildAt(0);
        assertTrue(text(download).startsWith("Mañanas Sonar\n"));
        assertFalse(download.findViewById(R.id.progress).isShown());
    }

    @Test
    public void downloadPlaysItsFileAndDeleteLeavesPlaceholder() {
        StandInSupport.signIn(null);
        start();
        // Builds a completed download straight into Realm, so the test needs no network download.
        Download d = new Download();
        d.setCustomerId("cust-1");
        d.setItemId("e-s1-1");
        d.setTitle("Mañanas Sonar");
        d.setDescription("3 de noviembre");
        d.setType(Download.TYPE_EPISODE);
        d.setStatus("COMPLETED");
        d.setFileURI("e-s1-1.mp3");
        // Called after every field is set and before the insert.
        d.createUniqueKey();
        Realm.getDefaultInstance().executeTransaction(r -> r.insertOrUpdate(d));
        View row = open(3);
        // The title and description are joined by a newline in one text view.
        assertEquals("Mañanas Sonar\n3 de noviembre", text(row));
        // The file URI is passed as the play URL, so the download plays its file rather than a
        // backend address.
        pressPlays(row, "e-s1-1", "e-s1-1.mp3", "Mañanas Sonar");
        menu(row);
        assertFalse(DownloadDataManager.exist("e-s1-1", "cust-1"));
        // Removing the only download brings the placeholder back as row 0.
        assertEquals("Aún no hay descargas en su biblioteca", text(row(content, 0)));
    }

    @Test
    public void subscriptionOpensNewestEpisodeAndUnsubscribeRemovesIt() {
        StandInSupport.signIn(null);
        // Subscriptions are stored as categories before start, so the list finds s1 and s2 as soon
        // as it opens.
        SessionDataManager.storeCategories(Arrays.asList("s1", "s2"));
        start();
        open(4);
        // Rows fill in asynchronously. Waiting for row 1 (s2) lets both rows load before they are
        // read.
        StandInSupport.waitFor(() -> text(row(content, 1)).startsWith("Tarde Sonora\n"));
        View s1 = row(content, 0);
        assertTrue(text(s1).startsWith("Mañanas Sonar\n"));
        s1.findViewById(R.id.container).performClick();
        // Pressing a subscription plays the show's newest episode, which here is the one from 7 de
        // diciembre.
        assertEquals("Mañanas Sonar, 7 de diciembre", ((TextView) activity.findViewById(R.id.peek_title)).getText().toString());
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet_player));
        StandInSupport.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        menu(s1);
        // Unsubscribing leaves only s2 stored and one row, and that row reloads as Tarde Sonora.
        assertEquals(Arrays.asList("s2"), SessionDataManager.getCategories());
        assertEquals(1, content.getAdapter().getItemCount());
        StandInSupport.waitFor(() -> text(row(content, 0)).startsWith("Tarde Sonora\n"));
    }

    @Test
    public void recycledSubscriptionRowKeepsItsShowWhenAnEarlierReplyComesLate() throws Exception {
        StandInSupport.signIn(null);
        SessionDataManager.storeCategories(Arrays.asList("s1", "s2"));
        start();
        open(4);
        // The test binds its own holder twice so the same row view is reused for a second show
        // while the first request is still open.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) content.getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder(content, 1);
        String msBaseUrl = Utils.APP_CONFIG.MS_BASE_URL;
        // Port 0 picks a free port on loopback, and the backlog of 1 is enough for the single
        // request. The socket accepts it but holds the reply until answer() is called.
        try (ServerSocket late = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Utils.APP_CONFIG.MS_BASE_URL = "http://localhost:" + late.getLocalPort() + "/ms/";
            // Binding position 0 (s1) sends its request to the held socket, which gives no reply
            // yet.
            adapter.bindViewHolder(h, 0);
            // Restored before the second bind, so position 1 (s2) is served by the normal backend
            // and finishes first.
            Utils.APP_CONFIG.MS_BASE_URL = msBaseUrl;
            adapter.bindViewHolder(h, 1);
            StandInSupport.waitFor(() -> text(h.itemView).startsWith("Tarde Sonora\n"));
            // Now the reply for s1 arrives after s2 has filled the row. It must not overwrite the
            // row.
            StandInSupport.answer(late, path -> "{\"data\":[{\"_id\":\"s1\",\"title\":\"Mañanas Sonar\",\"seasons\":[]}]}");
            long end = System.currentTimeMillis() + 500; // the reply is read and handed to the main looper
            StandInSupport.waitFor(() -> System.currentTimeMillis() > end);
        }
        // The holder still shows s2, so the late reply for s1 was ignored.
        assertTrue(text(h.itemView).startsWith("Tarde Sonora\n"));
        h.itemView.findViewById(R.id.container).performClick();
        // Pressing the row plays s2, which shows that the row's click target changed along with
        // its text.
        assertEquals("Tarde Sonora: diciembre", ((TextView) activity.findViewById(R.id.peek_title)).getText().toString());
        activity.showShow(new Gson().fromJson("{'_id':'s9','seasons':[{}]}", Show.class)); // has no episodes to show
        // A show with no seasons must also leave the playing item and the peek title unchanged.
        activity.showShow(new Gson().fromJson("{'_id':'s9'}", Show.class));
        assertEquals("Tarde Sonora: diciembre", ((TextView) activity.findViewById(R.id.peek_title)).getText().toString());
    }
}
