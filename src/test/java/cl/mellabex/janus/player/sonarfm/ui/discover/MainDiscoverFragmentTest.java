package cl.mellabex.janus.player.sonarfm.ui.discover;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.topic.TopicActivity;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;

import com.rd.PageIndicatorView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDiscoverFragmentTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    /**
     * Scrolls and idles first so the holder at position i is laid out and bound; a position off
     * screen may have no holder.
     */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Reads the text of the TextView with that id inside the row.
     */
    private static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartShowsContentAndOpensItems() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.topics_recycler_view);
        ViewPager2 pager = activity.findViewById(R.id.news_pager);
        // Waits until the sync has filled two topics and three highlights.
        StandInSupport.waitFor(() -> topics.getAdapter().getItemCount() == 2 && pager.getAdapter().getItemCount() == 3);
        PageIndicatorView indicator = activity.findViewById(R.id.page_indicator);
        assertEquals(3, indicator.getCount());
        pager.setCurrentItem(2);
        // A ViewPager2's first child is its inner RecyclerView, so the highlight rows are read
        // from it.
        View h = row((RecyclerView) pager.getChildAt(0), 2);
        assertEquals(2, indicator.getSelection());
        assertEquals("Entrevista exclusiva", title(h, R.id.title));
        h.findViewById(R.id.content).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://sonar.example/noticias/h-3", web.getStringExtra("url_extra"));
        // The int extra stored under the empty key is 3 for this highlight and 0 for the article
        // opened below.
        assertEquals(3, web.getIntExtra("", -1));
        assertEquals("h-3", web.getStringExtra("id_extra"));
        assertEquals("https://sonar.example/compartir/h-3", web.getStringExtra(WebViewActivity.SHARE_URL_EXTRA));

        View t = row(activity.findViewById(R.id.topics_recycler_view), 0);
        assertEquals("Actualidad", title(t, R.id.topic_title));
        RecyclerView articles = t.findViewById(R.id.topic_articles);
        // A topic's list holds three articles followed by a "Ver más" entry carrying the topic
        // name on a second line.
        String[] titles = {"Cambios en el transporte", "Balance económico", "Clima: ola de calor", "Ver más\nActualidad"};
        for (int i = 0; i < 4; i++) assertEquals(titles[i], title(row(articles, i), R.id.title));
        row(articles, 1).findViewById(R.id.container).performClick();
        web = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://sonar.example/noticias/a-2", web.getStringExtra("url_extra"));
        assertEquals(0, web.getIntExtra("", -1));
        // The "Ver más" entry opens TopicActivity with the topic's path instead of a web page.
        row(articles, 3).findViewById(R.id.container).performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("/actualidad", topic.getStringExtra("url_extra"));
        WebView page = Robolectric.buildActivity(TopicActivity.class, topic).setup().get().findViewById(R.id.web_view);
        assertEquals(backend.baseUrl() + "actualidad", shadowOf(page).getLastLoadedUrl());
        String html = new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        for (int i = 0; i < 3; i++) assertTrue(html.contains(">" + titles[i] + "</a>"));
    }

    @Test
    public void favouriteToggleAsksSignInThenStoresAndRemoves() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView topics = activity.findViewById(R.id.topics_recycler_view);
        RecyclerView hl = (RecyclerView) ((ViewPager2) activity.findViewById(R.id.news_pager)).getChildAt(0);
        StandInSupport.waitFor(() -> topics.getAdapter().getItemCount() == 2 && hl.getAdapter().getItemCount() == 3);
        ToggleButton toggle = row(row(topics, 0).findViewById(R.id.topic_articles), 0).findViewById(R.id.button_favorite);
        // Before sign-in the toggle stays unchecked and SignUpActivity is started instead.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // signInFrom takes that started activity and sends back RESULT_OK; no further activity may
        // follow.
        StandInSupport.signInFrom(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The row is looked up again, since the lists may be rebound after sign-in.
        toggle = row(row(topics, 0).findViewById(R.id.topic_articles), 0).findViewById(R.id.button_favorite);
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(FavoriteV2.TYPE_ARTICLE, FavoriteDataManager.get("a-1", "cust-1").getType());
        ((ToggleButton) row(hl, 0).findViewById(R.id.button_favorite)).performClick();
        assertEquals(FavoriteV2.TYPE_HIGHLIGHT, FavoriteDataManager.get("h-1", "cust-1").getType());
        // the topics redraw (the highlight may be among them): the article keeps its state
        toggle = row(row(topics, 0).findViewById(R.id.topic_articles), 0).findViewById(R.id.button_favorite);
        assertTrue(toggle.isChecked());
        // Unchecking the toggle deletes the article's favourite record.
        toggle.performClick();
        assertFalse(FavoriteDataManager.exist("cust-1", "a-1"));
    }
}
