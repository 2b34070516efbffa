/*
 * Displays highlights, each with an image, a title and a favorite toggle, and keeps them in step
 * with live Realm results. The constructor registers a change listener that redraws the whole
 * list, while notifyArticlesUpdate redraws only the row whose highlight id matches. Taps go to the
 * Delegate when one is set. After a favorite toggle, the button is set to whatever modifyFavorite
 * returns.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover.adapter;

import android.content.Context;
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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.FavoriteDataManager;
import cl.mellabex.janus.player.sonarfm.data.SessionDataManager;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.RealmResults;

public class HighlightTypeAdapter extends RecyclerView.Adapter<HighlightTypeAdapter.ViewHolder> {

    private RealmResults<Highlight> data;

    private Delegate delegate;

    public HighlightTypeAdapter(RealmResults<Highlight> data) {
        this.data = data;
        // Any change to the results redraws every row.
        data.addChangeListener(element -> {
            notifyDataSetChanged();
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_highlights, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // Null data gets a single placeholder row (see getItemCount) with a red image background
        // and a hidden title. bind makes the title visible again when such a holder is reused.
        if (data == null) {
            holder.imageView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.red));
            holder.title.setVisibility(View.GONE);
        } else {
            holder.bind(data.get(position));
            holder.setOnClickListener(view -> {
                if (delegate != null) {
                    delegate.onHighlightSelected(data.get(holder.getAdapterPosition()));
                }
            });
            holder.setOnFavoritePressed(((buttonView, isChecked) -> {
                // The toggle ends up matching the returned value. If that differs from isChecked,
                // setChecked re-enters this listener with the new state; if it is the same, no
                // further callback fires.
                buttonView.setChecked(delegate.modifyFavorite(data.get(holder.getAdapterPosition()), isChecked));
            }));
        }
    }



    @Override
    public int getItemCount() {
        // Null data yields one placeholder row; otherwise there is one row per highlight.
        return data == null ? 1 : data.size();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView title;
        private ToggleButton buttonFavorite;
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
        private RelativeLayout content;
        private ScaleAnimation scaleAnimation;
        /**
         * Context taken from the item view and used for image loading in bind.
         */
        private Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            imageView = itemView.findViewById(R.id.image_content);
            title = itemView.findViewById(R.id.title);
            buttonFavorite = itemView.findViewById(R.id.button_favorite);
            content = itemView.findViewById(R.id.content);
            scaleAnimation = Utils.AnimationUtils.createFavoriteButtonAnimation();

        }

        public void bind(Highlight highlight) {
            // Reset here because the null-data branch hides the title on whichever holder it
            // binds.
            title.setVisibility(View.VISIBLE);
            title.setText(highlight.getTitle());
            Utils.ImageUtils.loadImage(context, highlight.getImage(), imageView);
            // The listener is detached so that syncing with the stored favorite state does not
            // invoke modifyFavorite.
            if (onCheckedChangeListener != null) {
                buttonFavorite.setOnCheckedChangeListener(null);
            }

            if (SessionDataManager.getCustomerId() != null) {
                buttonFavorite.setChecked(FavoriteDataManager.exist(SessionDataManager.getCustomerId(), highlight.getId()));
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
            // Every checked change plays the holder's scale animation before the delegate-facing
            // listener runs.
            buttonFavorite.setOnCheckedChangeListener((buttonView, isChecked) -> {
                buttonView.startAnimation(scaleAnimation);
                listener.onCheckedChanged(buttonView, isChecked);
            });
        }
    }


    public interface Delegate {
        void onHighlightSelected(Highlight highlight);
        boolean modifyFavorite(Highlight highlight, boolean isChecked);
    }

    /**
     * Finds the highlight whose "id" field equals highlightId in the current results and rebinds
     * only that row, which re-reads its favorite state. Ids with no match are ignored; for
     * example, a match at index 2 refreshes item 2 alone.
     */
    public void notifyArticlesUpdate(String highlightId) {
        Highlight updatedHighlight = data
                .where()
                .equalTo("id", highlightId)
                .findFirst();
        if (updatedHighlight != null) {
            notifyItemChanged(data.indexOf(updatedHighlight));
        }
    }
}
