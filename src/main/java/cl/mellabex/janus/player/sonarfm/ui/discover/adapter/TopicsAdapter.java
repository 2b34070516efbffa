/*
 * Lists topics, each row showing a title above a horizontal list of that topic's articles, handled
 * by a nested ArticlesAdapter. This adapter is the Delegate for every nested adapter and turns
 * their callbacks into calls on its own Delegate. A show-more tap becomes the topic's relative
 * URL, and item taps and favorite changes pass through with the same arguments. The constructor
 * redraws all rows whenever the results change.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;

import io.realm.RealmResults;
import io.realm.Sort;

public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.ViewHolder> implements ArticlesAdapter.Delegate {

    private RealmResults<Topic> data;

    private Delegate delegate;

    public TopicsAdapter(RealmResults<Topic> data) {
        this.data = data;
        // Any change to the topic results redraws every row.
        data.addChangeListener(element -> {
            notifyDataSetChanged();
        });

    }

    /**
     * Only swaps the reference: no change listener is added to the new results and no redraw is
     * triggered here.
     */
    public void setData(RealmResults<Topic> data) {
        this.data = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_discover_lasts, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.e(MainActivity.TAG, "onBindViewHolder: " );
        // Passing this makes the adapter the delegate of the nested article list.
        holder.bind(data.get(position), this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onShowMorePressed(Topic topic) {
        delegate.onShowMorePressed(topic.getRelativeUrl());
    }

    @Override
    public void onItemPressed(Article article) {
        delegate.onItemClicked(article);
    }

    @Override
    public boolean modifyFavorite(Article article, boolean isChecked) {
        // Returns the host's answer so the nested adapter can uncheck a refused toggle.
        return delegate.onModifyFavoritePressed(article, isChecked);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private RecyclerView articleList;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.topic_title);
            articleList = itemView.findViewById(R.id.topic_articles);
            // The horizontal layout manager is set once per holder, while the adapter is replaced
            // on every bind.
            articleList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }

        public void bind(Topic topic, ArticlesAdapter.Delegate delegate) {
            title.setText(topic.getTitle());
            // Each bind builds a fresh ArticlesAdapter over the topic's articles sorted ascending
            // by their "position" field, so a recycled row shows the new topic's articles.
            ArticlesAdapter articlesAdapter = new ArticlesAdapter(
                    topic.getArticles().where().sort("position", Sort.ASCENDING).findAll(),
                    topic);
            articlesAdapter.setDelegate(delegate);
            articleList.setAdapter(articlesAdapter);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {
        void onShowMorePressed(String relativeUrl);
        void onItemClicked(Article article);
        boolean onModifyFavoritePressed(Article article, boolean isChecked);
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.e(MainActivity.TAG, "onViewRecycled: " );
    }

    /**
     * Rebinds all topic rows whatever id is passed, which recreates each nested ArticlesAdapter so
     * every favorite toggle re-reads its stored state.
     */
    public void notifyHighlightChange(String highlightId) {

        notifyDataSetChanged();
    }
}
