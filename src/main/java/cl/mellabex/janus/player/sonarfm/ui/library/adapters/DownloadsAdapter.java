/*
 * Lists downloads from Realm results, or one placeholder row when there are none. getItemCount and
 * getItemViewType together decide the row shape: null or empty results give a count of 1 and view
 * type -100, which onCreateViewHolder turns into a placeholder; otherwise each row uses the
 * download's own type and gets a download holder. Taps and the delete menu item reach the delegate
 * with the download at the row's current position.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.DownloadViewHolder;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.PlaceholderViewHolder;

import io.realm.RealmResults;

import java.util.Objects;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RealmResults<Download> data;
    private Delegate delegate;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // -100 is the placeholder marker from getItemViewType; every other type inflates the same
        // download layout.
        if (viewType == -100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_placeholder, parent, false);
            return new PlaceholderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_download, parent, false);
            return new DownloadViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DownloadViewHolder) {
            DownloadViewHolder h = (DownloadViewHolder) holder;
            h.bind(data.get(position));
            h.setOnClickListener(v -> delegate.onDownloadPressed(data.get(h.getAdapterPosition())));
            // The listener reports every menu item as handled, but only the delete item reaches
            // the delegate.
            h.setOnItemSelected(item -> {
                if (item.getItemId() == R.id.popup_delete) {
                    delegate.onEliminateDownload(data.get(h.getAdapterPosition()));
                }
                return true;
            });
        } else {
            ((PlaceholderViewHolder) holder).bind(3);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null || data.isEmpty()) return -100;
        else return Objects.requireNonNull(data.get(position)).getType();
    }

    public void setData(RealmResults<Download> data) {
        // Drops every change listener on the old results before the swap, so none keep firing for
        // a list no longer shown; the new results are stored as given.
        if (this.data != null) this.data.removeAllChangeListeners();
        this.data = data;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        // Example: 4 downloads give 4 rows; 0 downloads or null results give 1 row, the
        // placeholder.
        return data != null && !data.isEmpty() ? data.size() : 1;
    }

    public interface Delegate {
        void onDownloadPressed(Download download);

        void onEliminateDownload(Download download);
    }
}
