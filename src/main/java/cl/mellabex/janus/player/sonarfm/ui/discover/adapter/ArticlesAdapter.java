/*
 * Shows one topic's articles as a list whose last row is a "show more" cell for that topic.
 * getItemViewType marks only the row after the final article as the more type, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder then fills the row and
 * sends taps to the Delegate. Favorite toggles go through the delegate's modifyFavorite, and a
 * refused change unchecks the button again. The click handlers call the delegate without a null
 * check, so setDelegate has to run before any row is tapped.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;
import cl.mellabex.janus.player.sonarfm.ui.discover.holders.ShowMoreViewHolder;
import cl.mellabex.janus.player.sonarfm.ui.main.MainActivity;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.RealmResults;

public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_MORE = 1;

    /**
     * Articles shown before the trailing more row; adapter position i maps to data.get(i) for
     * every i below data.size().
     */
    private RealmResults<Article> data;
    private Delegate delegate;
    /**
     * Topic whose title labels the more row and which is handed back when that row is tapped.
     */
    private Topic topic;

    public ArticlesAdapter(RealmResults<Article> data, Topic topic) {
        this.data = data;
        this.topic = topic;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_MORE) {
            View view = inflater.inflate(R.layout.item_discover_show_more_type, parent, false);
            return new ShowMoreViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_discover_news_type, parent, false);
            return new ViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.e(MainActivity.TAG, "onBindViewHolder: ");
        // The holder class comes from the view type, so this branch runs only for position
        // data.size(), the more row.
        if (holder instanceof ShowMoreViewHolder) {
            ShowMoreViewHolder showMoreHolder = (ShowMoreViewHolder) holder;
            showMoreHolder.bind(topic.getTitle());
            showMoreHolder.setOnClickListener(view -> {
                delegate.onShowMorePressed(topic);
            });
        } else {
            ViewHolder articleHolder = (ViewHolder) holder;
            articleHolder.bind(data.get(position));
            articleHolder.setOnClickListener(view -> {
                // Reads the position at click time rather than the bound one, so the current
                // article is used even if rows moved after binding.
                delegate.onItemPressed(data.get(articleHolder.getAdapterPosition()));
            });
            // Registered after bind, so on a rebind the plain listener that bind reattached is
            // replaced again by the animating wrapper.
            articleHolder.setOnFavoritePressed((buttonView, isChecked) -> {
                boolean accepted = delegate.modifyFavorite(data.get(holder.getAdapterPosition()), isChecked);
                // Unchecking while the listener is attached fires it again, this time with
                // isChecked false.
                if (!accepted) {
                    buttonView.setChecked(false);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three articles getItemCount is 4, so positions 0 to 2 are TYPE_NORMAL and position
        // 3 is TYPE_MORE. An empty result still yields a single more row.
        return position == getItemCount() - 1 ? TYPE_MORE : TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        //+1 for the trailing "show more" item
        return data.size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title, description;
        private ImageView imageView;
        private ToggleButton buttonFavorite;
        /**
         * The delegate-facing listener, kept so bind can detach it while it restores the stored
         * state and then reattach it.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        private RelativeLayout content;
        private ScaleAnimation scaleAnimation;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            imageView = itemView.findViewById(R.id.image_content);
            buttonFavorite = itemView.findViewById(R.id.button_favorite);
            content = itemView.findViewById(R.id.container);
            // Each holder owns its own animation instance, which is replayed on every toggle.
            scaleAnimation = Utils.AnimationUtils.createFavoriteButtonAnimation();
        }

        public void bind(Article article) {
            Utils.ImageUtils.loadImage(itemView.getContext(), article.getImage().getSmall(), imageView);
            title.setText(article.getTitle());
            description.setText(article.getDescription());

            // Detaching first keeps the programmatic setChecked below from being treated as a user
            // toggle and calling modifyFavorite.
            if (onCheckedChangeListener != null) {
                buttonFavorite.setOnCheckedChangeListener(null);
            }

            // Without a customer id no favorite can be looked up, so the button is shown
            // unchecked.
            if (SessionDataManager.getCustomerId() != null) {
                buttonFavorite.setChecked(FavoriteDataManager.exist(SessionDataManager.getCustomerId(), article.getId()));
            } else {
                buttonFavorite.setChecked(false);
            }


            if (onCheckedChangeListener != null) {
                buttonFavorite.setOnCheckedChangeListener(onCheckedChangeListener);
            }
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            content.setOnClickListener(onClickListener);
        }

        public void setOnFavoritePressed(CompoundButton.OnCheckedChangeListener listener) {
            onCheckedChangeListener = listener;
            // Any checked change, whether from the user or from code, plays the scale animation
            // before the callback runs.
            buttonFavorite.setOnCheckedChangeListener((buttonView, isChecked) -> {
                buttonView.startAnimation(scaleAnimation);
                listener.onCheckedChanged(buttonView, isChecked);
            });

        }
    }

    /**
     * Host callbacks. modifyFavorite returns whether the requested favorite change was accepted.
     */
    public interface Delegate {
        void onItemPressed(Article article);

        boolean modifyFavorite(Article article, boolean isChecked);

        void onShowMorePressed(Topic topic);
    }


}
