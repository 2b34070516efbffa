/*
 * Opens a page in a WebView and offers two actions: sharing the share_url_extra text through a
 * chooser, and a favourite toggle for articles, TV items and highlights. showFavoriteState sets
 * the toggle from FavoriteDataManager, while a user tap goes through modifyFavorite, which needs a
 * signed-in customer and, to add, the item stored locally. A tap that changes nothing is undone by
 * re-reading storage, and coming back from the sign-in screen refreshes the toggle again.
 */
package cl.mellabex.janus.player.sonarfm.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.ArticlesDataManager;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.TVItem;
import cl.mellabex.janus.player.sonarfm.ui.sign_up.SignUpActivity;

import com.google.android.material.button.MaterialButton;

/**
 * Shows an article, highlight or TV item (url_extra) with share and favourite actions; the item's
 * FavoriteV2 type comes under the "" key and its id under id_extra.
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String SHARE_URL_EXTRA = "share_url_extra";

    /**
     * onActivityResult checks neither this code nor the result code, so any returning activity
     * triggers a refresh.
     */
    private static final int SIGN_UP_REQUEST = 10023;

    private ToggleButton favoriteButton;
    /**
     * Kept in a field so showFavoriteState can detach and re-attach the same listener around its
     * own setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener onFavoriteChanged;
    private String itemId;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        itemId = getIntent().getStringExtra("id_extra");
        // Falls back to -1 when the extra is missing, which hides the favourite button unless -1
        // matches one of the three FavoriteV2 types.
        type = getIntent().getIntExtra("", -1);
        String shareUrl = getIntent().getStringExtra(SHARE_URL_EXTRA);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Unlike in TopicActivity, url_extra is loaded as given, so it has to be a complete
        // address.
        webView.loadUrl(getIntent().getStringExtra("url_extra"));

        MaterialButton shareButton = findViewById(R.id.share_button);
        shareButton.setVisibility(shareUrl != null ? View.VISIBLE : View.GONE);
        shareButton.setOnClickListener(v -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            startActivity(Intent.createChooser(shareIntent, "Compartir usando"));
        });

        favoriteButton = findViewById(R.id.button_favorite);
        boolean favoriteType = type == FavoriteV2.TYPE_ARTICLE || type == FavoriteV2.TYPE_TV || type == FavoriteV2.TYPE_HIGHLIGHT;
        favoriteButton.setVisibility(itemId != null && favoriteType ? View.VISIBLE : View.GONE);
        onFavoriteChanged = (buttonView, isChecked) -> {
            // The button has already flipped, so a tap that changed nothing is re-read from
            // storage: a signed-out user checks it, sign-in opens, modifyFavorite returns false
            // and the button goes back to unchecked.
            if (!modifyFavorite(isChecked)) showFavoriteState();
        };
        showFavoriteState();
    }

    /**
     * Returns false when nothing was changed: nobody is signed in (sign-in opens) or the item is
     * not stored.
     */
    private boolean modifyFavorite(boolean isChecked) {
        String customerId = SessionDataManager.getCustomerId();
        if (customerId == null) {
            startActivityForResult(new Intent(this, SignUpActivity.class), SIGN_UP_REQUEST);
            return false;
        }
        // Unchecking removes by customer and item id only, without looking at the type or at
        // whether the item is stored.
        if (!isChecked) {
            FavoriteDataManager.remove(customerId, itemId);
            return true;
        }
        if (type == FavoriteV2.TYPE_ARTICLE) {
            Article article = ArticlesDataManager.getArticle(itemId);
            if (article == null) return false;
            FavoriteDataManager.add(customerId, article);
        } else if (type == FavoriteV2.TYPE_TV) {
            TVItem tvItem = ArticlesDataManager.getTvItem(itemId);
            if (tvItem == null) return false;
            FavoriteDataManager.add(customerId, tvItem);
        } else {
            Highlight highlight = ArticlesDataManager.getHighlight(itemId);
            if (highlight == null) return false;
            FavoriteDataManager.add(customerId, highlight);
        }
        return true;
    }

    private void showFavoriteState() {
        String customerId = SessionDataManager.getCustomerId();
        // Without detaching first, setChecked would fire onFavoriteChanged and turn a refresh into
        // an add or remove.
        favoriteButton.setOnCheckedChangeListener(null);
        favoriteButton.setChecked(customerId != null && itemId != null && FavoriteDataManager.exist(customerId, itemId));
        favoriteButton.setOnCheckedChangeListener(onFavoriteChanged);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After sign-in the toggle shows whether the item was already a favourite; the tap that
        // opened sign-in is not repeated, so the user taps again to add it.
        showFavoriteState();
    }
}
