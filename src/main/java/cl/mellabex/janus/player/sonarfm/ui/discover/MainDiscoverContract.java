/*
 * Defines the contract for the discover screen's view, presenter, interactor and router. The
 * interactor reports data to an InteractorOutput, which the presenter implements. The presenter
 * pushes live Realm results to the view and turns user actions into router navigation.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover;

import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;

import io.realm.RealmResults;

public interface MainDiscoverContract {

  interface View {

    void showHighlightList(RealmResults<Highlight> highlights);

    void showTopicList(RealmResults<Topic> topics);

  }

  /**
   * Results arrive as live RealmResults, so receivers see later database changes without querying
   * again.
   */
  interface InteractorOutput {

    void onHighlightLoaded(RealmResults<Highlight> highlights);

    void onTopicsLoaded(RealmResults<Topic> topics);

  }

  interface Presenter {

    void onViewCreated();

    void onItemClicked(Highlight highlight);

    void onItemClicked(Article article);

    void onShowMorePressed(String webUrl);

    /**
     * Returns the favourite state the UI should show, which may differ from the requested
     * isChecked.
     */
    boolean onModifyFavoritePressed(Article article, boolean isChecked);

    boolean onModifyFavoritePressed(Highlight highlight, boolean isChecked);

  }

  interface Interactor {

    void getHighlights();

    void getTopics();

  }

  interface Router {

    /**
     * The type value tells the opened screen which kind of item the id refers to.
     */
    void showWebView(String url, int type, String id, String shareUrl);

    void showFullTopic(String url);

    void showLogin();
  }

}
