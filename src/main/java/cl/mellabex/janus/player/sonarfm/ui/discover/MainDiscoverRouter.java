/*
 * Turns discover-screen navigation requests into activity launches for the web view, the full
 * topic page and sign-up, all started from the fragment.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover;

import android.content.Intent;

import cl.mellabex.janus.player.sonarfm.ui.sign_up.SignUpActivity;
import cl.mellabex.janus.player.sonarfm.ui.topic.TopicActivity;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;

public class MainDiscoverRouter implements MainDiscoverContract.Router {

  private MainDiscoverFragment mFragment;

  public MainDiscoverRouter(MainDiscoverFragment fragment) {
    this.mFragment = fragment;
  }

  @Override
  public void showWebView(String url, int type, String id, String shareUrl) {
    Intent webViewIntent = new Intent(mFragment.getContext(), WebViewActivity.class);
    webViewIntent.putExtra("url_extra", url);
    webViewIntent.putExtra(WebViewActivity.SHARE_URL_EXTRA, shareUrl);
    webViewIntent.putExtra("id_extra", id);
    webViewIntent.putExtra("", type);
    // Started for a result (request code 0), so returning lands in the fragment's onActivityResult
    // and refreshes both lists.
    mFragment.startActivityForResult(webViewIntent, 0);
  }

  @Override
  public void showFullTopic(String url) {
    Intent topicIntent = new Intent(mFragment.getContext(), TopicActivity.class);
    topicIntent.putExtra("url_extra", url);
    // Started without a result, so coming back from a topic does not trigger a refresh.
    mFragment.startActivity(topicIntent);
  }

  @Override
  public void showLogin() {
    Intent signUpIntent = new Intent(mFragment.getContext(), SignUpActivity.class);
    // Request code 10023 brings the fragment's onActivityResult into play after sign-up, redrawing
    // favourite states.
    mFragment.startActivityForResult(signUpIntent, 10023);
  }
}
