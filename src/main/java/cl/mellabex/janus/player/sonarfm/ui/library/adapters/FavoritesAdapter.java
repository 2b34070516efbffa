/*
 * Lists favorites from Realm results, or one placeholder row when the results are null or empty.
 * The empty case gives a count of 1 and view type -100, which becomes a placeholder holder bound
 * with the current category so its message matches the chosen tab. Otherwise each row's view type
 * is the favorite's own type and it gets a favorite holder. Taps and the delete menu item go to
 * the delegate with the favorite at the row's current position.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.FavoriteViewHolder;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.PlaceholderViewHolder;

import io.realm.RealmResults;

import java.util.Objects;

public class FavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RealmResults<FavoriteV2> data;
    private Delegate delegate;
    /**
     * Index handed to the placeholder, in the 0 to 4 range PlaceholderViewHolder handles; starts
     * at 0.
     */
    private int category = 0;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_placeholder, parent, false);
            return new PlaceholderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false);
            return new FavoriteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FavoriteViewHolder) {
            FavoriteViewHolder h = (FavoriteViewHolder) holder;
            h.bind(data.get(position));
            // The favorite is looked up again at tap time by the holder's current position, not
            // the position it was bound at.
            h.setOnClickListener(v -> delegate.onFavoritePressed(data.get(h.getAdapterPosition())));
            h.setOnItemSelected(item -> {
                if (item.getItemId() == R.id.popup_delete) {
                    delegate.onEliminateFavoritePressed(data.get(h.getAdapterPosition()));
                }
                return true;
            });
        } else {
            ((PlaceholderViewHolder) holder).bind(category);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null || data.isEmpty()) return -100;
        else return Objects.requireNonNull(data.get(position)).getType();
    }

    public void setData(RealmResults<FavoriteV2> data) {
        // Removes all listeners on the old results, so listeners added elsewhere on that same
        // object stop as well.
        if (this.data != null) this.data.removeAllChangeListeners();
        this.data = data;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return data != null && !data.isEmpty() ? data.size() : 1;
    }

    /**
     * Only stored; the placeholder picks up the new value on its next bind.
     */
    public void setCategory(int category) {
        this.category = category;
    }

    public interface Delegate {
        void onFavoritePressed(FavoriteV2 favorite);

        void onEliminateFavoritePressed(FavoriteV2 favorite);
    }
}
