/*
 * Shows the discover screen as a horizontal pager of highlights with a page indicator above a
 * vertical list of topics. It builds its presenter in onViewCreated. During that call the
 * presenter synchronously calls back showHighlightList and showTopicList, which create both
 * adapters. Favourite toggles from either list go through the presenter and then tell the other
 * adapter about the changed id, so one item shown in both places stays in step. Changes to the
 * stored customer, and any return from a launched activity, redraw both lists.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cl.mellabex.janus.player.sonarfm.BaseFragment;
import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Customer;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;
import cl.mellabex.janus.player.sonarfm.ui.discover.adapter.HighlightTypeAdapter;
import cl.mellabex.janus.player.sonarfm.ui.discover.adapter.TopicsAdapter;

import com.rd.PageIndicatorView;

import io.realm.RealmResults;

public class MainDiscoverFragment extends BaseFragment implements MainDiscoverContract.View,
    TopicsAdapter.Delegate {

  public static final String TAG = MainDiscoverFragment.class.getSimpleName();

  private MainDiscoverContract.Presenter mPresenter;
  private ViewPager2 highlightsPager;
  private RecyclerView topicsRecycler;
  private HighlightTypeAdapter highlightsAdapter;
  private TopicsAdapter topicsAdapter;
  private RealmResults<Customer> customers;
  private PageIndicatorView pageIndicator;

  public static MainDiscoverFragment newInstance() {
    Bundle args = new Bundle();
    MainDiscoverFragment fragment = new MainDiscoverFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Assumes both adapters already exist, which holds only after onViewCreated has loaded the
   * lists.
   */
  @Override
  public void callManualImpression() {
    super.callManualImpression();
    highlightsAdapter.notifyDataSetChanged();
    topicsAdapter.notifyDataSetChanged();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_discover, container, false);
    highlightsPager = view.findViewById(R.id.news_pager);
    topicsRecycler = view.findViewById(R.id.topics_recycler_view);
    topicsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    pageIndicator = view.findViewById(R.id.page_indicator);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Creating the presenter builds the interactor and router too, so this must come before
    // mPresenter.onViewCreated.
    mPresenter = new MainDiscoverPresenter(this);
    highlightsPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
    // Returns only after showHighlightList and showTopicList have run, because the interactor
    // answers synchronously; the customer listener below relies on both adapters existing.
    mPresenter.onViewCreated();
    customers = SessionDataManager.getCustomer();
    // Refresh favorite states whenever the logged-in customer changes
    customers.addChangeListener(customerRealmResults -> {
      highlightsAdapter.notifyDataSetChanged();
      topicsAdapter.notifyDataSetChanged();
    });
  }

  @Override
  public void showHighlightList(RealmResults<Highlight> highlights) {
    highlightsAdapter = new HighlightTypeAdapter(highlights);
    highlightsPager.setAdapter(highlightsAdapter);

    // A new callback is registered each time this method runs, and each one forwards the selected
    // page to the indicator.
    highlightsPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
      @Override
      public void onPageSelected(int position) {
        super.onPageSelected(position);
        pageIndicator.onPageSelected(position);
      }
    });

    // The count follows the highlights as they are stored.
    pageIndicator.setCount(highlightsAdapter.getItemCount());
    highlights.addChangeListener(results -> pageIndicator.setCount(highlightsAdapter.getItemCount()));
    highlightsAdapter.setDelegate(new HighlightTypeAdapter.Delegate() {
      @Override
      public void onHighlightSelected(Highlight highlight) {
        mPresenter.onItemClicked(highlight);
      }

      @Override
      public boolean modifyFavorite(Highlight highlight, boolean isFavorite) {
        // The status is false when no customer is logged in, because the presenter then opens
        // login instead of saving the favourite.
        boolean status = mPresenter.onModifyFavoritePressed(highlight, isFavorite);
        // Topic rows may show the same highlight, so the topics adapter is told its id to refresh
        // those rows.
        topicsAdapter.notifyHighlightChange(highlight.getId());
        return status;
      }
    });


  }

  @Override
  public void showTopicList(RealmResults<Topic> topics) {
    // The fragment is the delegate for topics, so article clicks and favourite toggles there
    // arrive at the overrides below.
    topicsAdapter = new TopicsAdapter(topics);
    topicsAdapter.setDelegate(this);
    topicsRecycler.setAdapter(topicsAdapter);
  }

  @Override
  public void onDestroy() {
    // Detaches the customer listener so it cannot touch the adapters after the fragment is gone.
    customers.removeAllChangeListeners();
    Log.i(TAG, "onDestroy: FRAGMENT");
    super.onDestroy();
  }

  @Override
  public void onItemClicked(Article article) {
    mPresenter.onItemClicked(article);
  }

  @Override
  public void onShowMorePressed(String url) {
    mPresenter.onShowMorePressed(url);
  }

  @Override
  public boolean onModifyFavoritePressed(Article article, boolean isChecked) {
    boolean status = mPresenter.onModifyFavoritePressed(article, isChecked);
    // Mirrors the highlight case: the highlights adapter refreshes any page that shows this
    // article.
    highlightsAdapter.notifyArticlesUpdate(article.getId());
    return status;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both the web view (request code 0) and sign-up (10023) return here, and neither code is
    // checked, so both lists are redrawn after either one.
    highlightsAdapter.notifyDataSetChanged();
    topicsAdapter.notifyDataSetChanged();
  }
}
