/*
 * Lists subscribed shows from a list of show ids and fetches each show over the network while its
 * row is bound. When the list is null or empty, a single row shows the placeholder for category 4;
 * otherwise there is one subscription row per id, with view type 1. On a good reply the row draws
 * the first show returned and sends taps and the unsubscribe menu item to the delegate; on an
 * error reply it shows an error text and loses its click and menu. Nothing is cached, so rebinding
 * a row requests the same show again.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.responses.ShowsResponse;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.PlaceholderViewHolder;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.SubsViewHolder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Show ids, one per row in list order.
     */
    private List<String> data;
    private Delegate delegate;
    private List<Show> shows;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -100) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library_placeholder, parent, false);
            return new PlaceholderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_library, parent, false);
            return new SubsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SubsViewHolder) {
            final SubsViewHolder h = (SubsViewHolder) holder;
            // Each bind starts a new request. The holder can be recycled before the reply arrives,
            // so a reply is drawn only while the row still shows the id it was asked for.
            final String id = data.get(position);
            // The reply checks this tag; rebinding the holder to another id overwrites it.
            h.itemView.setTag(id);
            RestClient.getMediaStreamAPI().getShowsById(id).enqueue(new Callback<ShowsResponse>() {
                @Override
                public void onResponse(Call<ShowsResponse> call, Response<ShowsResponse> response) {
                    if (!id.equals(h.itemView.getTag())) return;
                    // A reply counts as good only if it succeeded, has a body and its data list
                    // starts with a non-null show; any other shape takes the error branch.
                    if (response.isSuccessful() && response.body() != null && !response.body().getData().isEmpty() && response.body().getData().get(0) != null) {
                        final Show show = response.body().getData().get(0);
                        h.loadShow(show);
                        h.setOnClickListener(v -> delegate.onSubPressed(show));
                        h.setOnItemSelected(item -> {
                            if (item.getItemId() == R.id.popup_unsub) {
                                // Unsubscribe passes the id at the row's current position, read
                                // when the item is chosen.
                                delegate.unSub(data.get(h.getAdapterPosition()));
                                return true;
                            }
                            // Returning false leaves other menu items unhandled.
                            return false;
                        });

                    } else {
                        h.loadError();
                        // Clearing both drops the previous show's handlers, so a recycled row
                        // cannot open or unsubscribe a show it no longer displays; the null menu
                        // listener also hides the options button.
                        h.setOnClickListener(null);
                        h.setOnItemSelected(null);
                    }
                }

                @Override
                public void onFailure(Call<ShowsResponse> call, Throwable t) {
                    if (!id.equals(h.itemView.getTag())) return;
                    h.loadError();
                    h.setOnClickListener(null);
                }
            });
        } else {
            ((PlaceholderViewHolder) holder).bind(4);
        }
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public int getItemCount() {
        return data != null && !data.isEmpty() ? data.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (data == null || data.isEmpty()) return -100;
        else return 1;
    }

    public interface Delegate {
        void onSubPressed(Show show);

        void unSub(String showId);
    }
}
