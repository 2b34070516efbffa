/*
 * Backs a RecyclerView carousel of episodes held in Realm query results. Every item is drawn with
 * one shared image, and one selected position is marked by hiding its overlay. setData subscribes
 * to changes in the results so the list redraws itself. The play button passes the tapped episode
 * to EpisodeDelegate, and the next and previous helpers step through the same results.
 */
package cl.mellabex.janus.player.sonarfm.ui.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.button.MaterialButton;

import io.realm.RealmResults;

public class EpisodesCarouselAdapter extends RecyclerView.Adapter<EpisodesCarouselAdapter.ViewHolder> {

    private EpisodeDelegate episodeDelegate;
    private RealmResults<Episode> data;
    private String image = null;
    /**
     * The adapter position drawn without its overlay. It starts at the first item and is moved by
     * setSelectedItem.
     */
    private int selectedItem = 0;



    public Episode getEpisodeAtPosition(int position) {
        return data.get(position);
    }

    public void setData(RealmResults<Episode> data) {
        this.data = data;
        // The listener is added to the passed results on each call, and any change redraws the
        // whole list.
        data.addChangeListener(episodes -> {
            notifyDataSetChanged();
        });
    }


    public RealmResults<Episode> getEpisodes() {
        return data;
    }

    /**
     * Unlike setData, attaches no change listener and does not refresh the views.
     */
    public void setEpisodes(RealmResults<Episode> episodes) {
        data = episodes;
    }

    public int indexOf(Episode episode) {
        return data.indexOf(episode);
    }

    public void setImage(String url) {
        image = url;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_player_program_carousel, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every item shows the same shared image. The holder's current adapter position decides
        // whether it is the selected one.
        holder.bind(image, selectedItem == holder.getAdapterPosition());
        holder.setOnClickListener(v -> {
            if (episodeDelegate != null) {
                // The position is read when the button is tapped, not at bind time, so the episode
                // matches the item's place after list updates.
                episodeDelegate.onEpisodePressed(data.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Empty until setData or setEpisodes supplies results.
        return data != null ? data.size() : 0;
    }

    public Episode getNextEpisode(Episode current) {
        int index = data.indexOf(current);
        // Example: with five episodes and current at index 4 the result is null. An episode not in
        // the list gives index -1, which returns the first episode.
        if (index == getItemCount() -1) {
            return null;
        }
        return data.get(index + 1);
    }

    public Episode getPreviousEpisode(Episode current) {
        int index = data.indexOf(current);
        if (index == 0) {
            return null;
        }
        return data.get(index - 1);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView overlay;
        private MaterialButton playButton;
        private Context context;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            context = itemView.getContext();
            imageView = itemView.findViewById(R.id.item_image);
            overlay = itemView.findViewById(R.id.overlay);
            playButton = itemView.findViewById(R.id.episode_play_button);
        }

        public void bind(String image, boolean selected) {
            Utils.ImageUtils.loadImage(context, image, imageView);
            // The play button is always shown and is the only view that takes clicks.
            playButton.setVisibility(View.VISIBLE);
            overlay.setVisibility(selected ? View.GONE : View.VISIBLE);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            playButton.setOnClickListener(listener);
        }

    }

    public void setEpisodeDelegate(EpisodeDelegate episodeDelegate) {
        this.episodeDelegate = episodeDelegate;
    }

    public interface EpisodeDelegate {
        void onEpisodePressed(Episode episode);
    }

    public void setSelectedItem(int selectedItem) {
        int old = this.selectedItem;
        this.selectedItem = selectedItem;
        // Refreshes the old and the new selection.
        notifyItemChanged(old);
        // Example: moving the selection from 2 to 3 redraws item 2 with its overlay and item 3
        // without it.
        notifyItemChanged(selectedItem);
    }



}
