/*
 * Links the discover view, interactor and router. It starts both data loads and forwards their
 * results to the view. Item clicks become web view navigation. Favourite changes are saved for the
 * logged-in customer, or redirect to login when none is logged in.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover;

import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;

import io.realm.RealmResults;

public class MainDiscoverPresenter implements MainDiscoverContract.Presenter, MainDiscoverContract.InteractorOutput {

  private MainDiscoverContract.View mView;
  private MainDiscoverContract.Interactor mInteractor;
  private MainDiscoverContract.Router mRouter;

  /**
   * The interactor gets this presenter as its output, so loaded results come back through
   * onHighlightLoaded and onTopicsLoaded.
   */
  public MainDiscoverPresenter(MainDiscoverFragment view) {
    this.mInteractor = new MainDiscoverInteractor(this);
    this.mView = view;
    this.mRouter = new MainDiscoverRouter(view);
  }

  @Override
  public void onViewCreated() {
    // Highlights load before topics; each call reaches the view before the next one starts.
    mInteractor.getHighlights();
    mInteractor.getTopics();
  }

  // The favourite type passed to showWebView tells the web view which kind of item it opened
  @Override
  public void onItemClicked(Highlight highlight) {
    mRouter.showWebView(highlight.getUrl(), FavoriteV2.TYPE_HIGHLIGHT, highlight.getId(), highlight.getShareUrl());
  }

  @Override
  public void onItemClicked(Article article) {
    mRouter.showWebView(article.getUrl(), FavoriteV2.TYPE_ARTICLE, article.getId(), article.getShareUrl());
  }

  @Override
  public void onShowMorePressed(String webUrl) {
    mRouter.showFullTopic(webUrl);
  }

  /**
   * When a customer is logged in, isChecked true adds the article to favourites and returns true,
   * while false removes it by id and returns false. With no customer, login opens and false is
   * returned, so the UI should show the item as not favourite.
   */
  @Override
  public boolean onModifyFavoritePressed(Article article, boolean isChecked) {
    if (SessionDataManager.getCustomerId() != null) {
      if (isChecked) {
        FavoriteDataManager.add(SessionDataManager.getCustomerId(), article);
      } else {
        FavoriteDataManager.remove(SessionDataManager.getCustomerId(), article.getId());
      }
      return isChecked;
    } else {
      mRouter.showLogin();
      return false;
    }
  }

  @Override
  public boolean onModifyFavoritePressed(Highlight highlight, boolean isChecked) {
    if (SessionDataManager.getCustomerId() != null) {
      if (isChecked) {
        FavoriteDataManager.add(SessionDataManager.getCustomerId(), highlight);
      } else {
        FavoriteDataManager.remove(SessionDataManager.getCustomerId(), highlight.getId());
      }
      return isChecked;
    } else {
      mRouter.showLogin();
      return false;
    }
  }

  @Override
  public void onHighlightLoaded(RealmResults<Highlight> highlights) {
    mView.showHighlightList(highlights);
  }

  @Override
  public void onTopicsLoaded(RealmResults<Topic> topics) {
    mView.showTopicList(topics);
  }
}
