/*
 * Shows one list under a row of categories and swaps the content list's adapter when a category is
 * pressed. Favourites and downloads come from Realm queries for the signed-in customer and redraw
 * themselves through change listeners. Subscriptions come from the stored category list and are
 * redrawn by hand after unSub. Item presses go to MainActivity to play or show, except favourites
 * that are not episodes, which open in WebViewActivity. For a signed-out user each adapter gets
 * null data.
 */
package cl.mellabex.janus.player.sonarfm.ui.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.DownloadDataManager;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.ui.library.adapters.CategoryAdapter;
import cl.mellabex.janus.player.sonarfm.ui.library.adapters.DownloadsAdapter;
import cl.mellabex.janus.player.sonarfm.ui.library.adapters.FavoritesAdapter;
import cl.mellabex.janus.player.sonarfm.ui.library.adapters.SubscriptionAdapter;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.ui.webview.WebViewActivity;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's library: a row of categories over the list of the one pressed (0 news, 1 episodes,
 * 2 TV favourites, 3 downloads, 4 subscriptions).
 */
public class LibraryFragment extends Fragment implements CategoryAdapter.Delegate, FavoritesAdapter.Delegate,
        DownloadsAdapter.Delegate, SubscriptionAdapter.Delegate {

    public static final String TAG = LibraryFragment.class.getSimpleName();

    /**
     * Shared by all categories; onCategoryPressed swaps which adapter it shows.
     */
    private RecyclerView contentList;
    private CategoryAdapter categoryAdapter;
    /**
     * Built with the fragment and reused each time its category is pressed; only its data is
     * replaced.
     */
    private final FavoritesAdapter favoritesAdapter = new FavoritesAdapter();
    private final DownloadsAdapter downloadsAdapter = new DownloadsAdapter();
    private final SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter();

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView categoriesList = view.findViewById(R.id.categories_list);
        categoriesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        contentList = view.findViewById(R.id.content_list);
        contentList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

        favoritesAdapter.setDelegate(this);
        downloadsAdapter.setDelegate(this);
        subscriptionAdapter.setDelegate(this);

        categoryAdapter = new CategoryAdapter();
        categoryAdapter.setDelegate(this);
        categoriesList.setAdapter(categoryAdapter);
        // Starts with category 0 marked as pressed.
        categoryAdapter.setSelected(0);
    }

    /**
     * Shown again after sign-in or changes elsewhere: the pressed category is read anew.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // categoryAdapter is null before onViewCreated, so a visibility change before then is
        // ignored.
        if (!hidden && categoryAdapter != null) onCategoryPressed(categoryAdapter.getSelected());
    }

    @Override
    public void onCategoryPressed(int index) {
        String customerId = SessionDataManager.getCustomerId();
        // Indices 0 to 2 are favourite types. The same index filters getFavoritesByType and tells
        // the adapter which kind it shows, so 1 lists episode favourites.
        if (index <= 2) {
            favoritesAdapter.setData(customerId == null ? null : redrawnOnChange(FavoriteDataManager.getFavoritesByType(customerId, index), favoritesAdapter));
            favoritesAdapter.setCategory(index);
            contentList.setAdapter(favoritesAdapter);
        } else if (index == 3) {
            downloadsAdapter.setData(customerId == null ? null : redrawnOnChange(DownloadDataManager.getAll(customerId), downloadsAdapter));
            contentList.setAdapter(downloadsAdapter);
        } else {
            // A plain stored list, not a Realm query, so it has no listener; unSub redraws it
            // itself.
            subscriptionAdapter.setData(customerId == null ? null : SessionDataManager.getCategories());
            contentList.setAdapter(subscriptionAdapter);
        }
    }

    /**
     * The list redraws whenever the results change, here or elsewhere (a favourite removed in the
     * web view, a download that completes).
     */
    private static <T> RealmResults<T> redrawnOnChange(RealmResults<T> results, RecyclerView.Adapter<?> adapter) {
        // The same results are returned, so the call can be passed straight to setData.
        results.addChangeListener(changed -> adapter.notifyDataSetChanged());
        return results;
    }

    private MainActivity getMainActivity() {
        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // expects MainActivity as host.
        return (MainActivity) requireActivity();
    }

    @Override
    public void onFavoritePressed(FavoriteV2 favorite) {
        // Episode favourites go to the player through MainActivity; every other type opens its URL
        // in WebViewActivity with its share URL and item id.
        if (favorite.getType() == FavoriteV2.TYPE_EPISODE) {
            getMainActivity().onSkipNext(favorite.getEpisode());
            return;
        }
        Intent webViewIntent = new Intent(getContext(), WebViewActivity.class);
        webViewIntent.putExtra("url_extra", favorite.getUrl());
        webViewIntent.putExtra(WebViewActivity.SHARE_URL_EXTRA, favorite.getShareUrl());
        webViewIntent.putExtra("id_extra", favorite.getItemId());
        webViewIntent.putExtra("", favorite.getType());
        startActivity(webViewIntent);
    }

    @Override
    public void onEliminateFavoritePressed(FavoriteV2 favorite) {
        FavoriteDataManager.remove(SessionDataManager.getCustomerId(), favorite.getItemId());
        // Redraws at once; the query's change listener also redraws when Realm reports the
        // removal.
        favoritesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadPressed(Download download) {
        getMainActivity().playDownload(download);
    }

    @Override
    public void onEliminateDownload(Download download) {
        DownloadDataManager.remove(SessionDataManager.getCustomerId(), download.getItemId());
        // Same as for favourites: an immediate redraw, plus the listener's.
        downloadsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSubPressed(Show show) {
        getMainActivity().showShow(show);
    }

    @Override
    public void unSub(String showId) {
        // Works on a copy of the stored list. remove drops the first entry equal to showId and
        // leaves the list unchanged when there is none; the copy is then stored and shown.
        List<String> categories = new ArrayList<>(SessionDataManager.getCategories());
        categories.remove(showId);
        SessionDataManager.storeCategories(categories);
        subscriptionAdapter.setData(categories);
        subscriptionAdapter.notifyDataSetChanged();
    }
}
