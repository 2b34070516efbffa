/*
 * Loads a topic page inside a WebView with JavaScript on, building the address by resolving
 * url_extra against the configured news base URL.
 */
package cl.mellabex.janus.player.sonarfm.ui.topic;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import java.net.URI;

/**
 * Shows a whole topic; url_extra is the topic's url relative to the news site's base.
 */
public class TopicActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        String relativeUrl = getIntent().getStringExtra("url_extra");
        webView.loadUrl(URI.create(Utils.APP_CONFIG.SONAR_BASE_URL).resolve(relativeUrl != null ? relativeUrl : "").toString());
    }
}
