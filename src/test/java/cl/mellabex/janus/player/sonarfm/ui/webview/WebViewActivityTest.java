/*
 * Opens the web view screen in turn for an article, a TV item and a highlight. Each time it checks
 * that the page URL is loaded and that the favourite is saved with that item's type. Only the
 * first toggle, made before signing in, is expected to stay unchecked. The test ends by removing
 * the last favourite and checking that share starts a chooser around an ACTION_SEND carrying the
 * share URL.
 */
package cl.mellabex.janus.player.sonarfm.ui.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ToggleButton;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.StandInSupport;
import cl.mellabex.janus.player.sonarfm.data.ArticlesDataManager;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final StandInSupport.Backend backend = new StandInSupport.Backend();


    @Test
    public void showsPageSharesAndTogglesEachTypeOfFavourite() {
        StandInSupport.configure();
        ArticlesDataManager.downloadTopics();
        ArticlesDataManager.downloadHighlights();
        ArticlesDataManager.downloadSonarTv();
        // Waits until all three ids can be looked up, so every screen opened below has its item
        // available.
        StandInSupport.waitFor(() -> ArticlesDataManager.getArticle("a-5") != null
                && ArticlesDataManager.getHighlight("h-2") != null && ArticlesDataManager.getTvItem("tv-2") != null);
        String[] ids = {"a-5", "tv-2", "h-2"};
        // types[k] pairs with ids[k] by position, and the saved favourite's type is checked
        // against it.
        int[] types = {0, 2, 3};
        WebViewActivity a = null;
        ToggleButton fav = null;
        for (int k = 0; k < 3; k++) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra("url_extra", "https://sonar.example/x/" + ids[k]).putExtra("id_extra", ids[k])
                    .putExtra("", types[k]).putExtra(WebViewActivity.SHARE_URL_EXTRA, "https://sonar.example/c/" + ids[k]);
            a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
            assertEquals("https://sonar.example/x/" + ids[k], shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
            fav = a.findViewById(R.id.button_favorite);
            // On the first pass only, a click before signing in must leave the toggle off. Later
            // passes toggle on directly, relying on the sign-in made here.
            if (k == 0) {
                fav.performClick();
                assertFalse(fav.isChecked());
                StandInSupport.signInFrom(a);
            }
            fav.performClick();
            assertTrue(fav.isChecked());
            assertEquals(types[k], FavoriteDataManager.get(ids[k], "cust-1").getType());
        }
        // a and fav still belong to the last pass, h-2, so this second click turns that favourite
        // off.
        fav.performClick();
        assertFalse(FavoriteDataManager.exist("cust-1", "h-2"));

        a.findViewById(R.id.share_button).performClick();
        // Share starts a chooser, and the send intent itself is inside its EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://sonar.example/c/h-2", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
