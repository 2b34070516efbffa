/*
 * Backs the player carousel with one of three lists: live schedules from Realm results, episodes,
 * or downloads. A set episode list takes precedence over downloads, and both take precedence over
 * schedules. Schedule items draw their own image while the other two modes draw a shared one. A
 * tap on the play button goes to LiveDelegate for schedules and to EpisodeDelegate for episodes,
 * and does nothing for downloads. The selected position is drawn without an overlay, and the next
 * and previous helpers step through episodes only.
 */
package cl.mellabex.janus.player.sonarfm.ui.player.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.button.MaterialButton;

import io.realm.RealmResults;

import java.util.List;

/**
 * Shows live schedule items by default; once an episode list or a download is set it shows that
 * instead, with the shared image.
 */
public class LiveCarouselAdapter extends RecyclerView.Adapter<LiveCarouselAdapter.ViewHolder> {

    private EpisodeDelegate episodeDelegate;
    private LiveDelegate liveDelegate;
    private RealmResults<Schedule> data;
    private List<Episode> episodes;
    private List<Download> downloads;
    private String image = null;
    /**
     * The position drawn without its overlay. It is reset to 0 whenever a non-null episode or
     * download list is set.
     */
    private int selectedItem = 0;



    /**
     * Positions index whichever list is shown, so this lookup matches the display only in schedule
     * mode.
     */
    public Schedule getItemAtPosition(int position) {
        return data.get(position);
    }

    public Episode getEpisodeAtPosition(int position) {
        return episodes.get(position);
    }

    public RealmResults<Schedule> getData() {
        return data;
    }

    public void setData(RealmResults<Schedule> data) {
        Log.i("BottomSheetPlayer", "setData: ");
        this.data = data;
        // Schedule changes redraw the list unless episodes are shown. The listener is added again
        // on each setData call.
        data.addChangeListener(schedules -> {
            if (episodes == null) {
                notifyDataSetChanged();
            }
        });

    }


    public List<Episode> getEpisodes() {
        return episodes;
    }

    public List<Download> getDownloads() {
        return downloads;
    }

    /**
     * A non-null list moves the selection back to the first item; passing null returns the
     * carousel to schedule mode. Either way any downloads are cleared.
     */
    public void setEpisodes(List<Episode> episodes) {
        Log.i("BottomSheetPlayer", "setEpisodes: ");
        if (episodes != null) {
            selectedItem = 0;
        }
        // Neither this method nor setDownload notifies the adapter, so the views keep the old list
        // until a refresh.
        this.episodes = episodes;
        downloads = null;
    }

    public int indexOf(Episode episode) {
        return episodes.indexOf(episode);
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
        // "#" is the image used when a schedule has no image URL, or episodes and downloads have
        // no shared image.
        String image = "#";
        // Episodes and downloads use the shared image; only schedule mode reads data.
        if (episodes != null || downloads != null) {
            if (this.image != null) image = this.image;
        } else {
            if (data.get(position).getImageURL() != null) image = data.get(position).getImageURL();
        }
        // Selection compares selectedItem with the holder's current adapter position.
        holder.bind(image, episodes != null, selectedItem == holder.getAdapterPosition());
        // The item is looked up at tap time. In download mode the tap does nothing, because
        // neither branch matches.
        holder.setOnClickListener(v -> {
            if (episodes != null) {
                if (episodeDelegate != null) {
                    episodeDelegate.onEpisodePressed(episodes.get(holder.getAdapterPosition()));
                }
            } else if (downloads == null) {
                if (liveDelegate != null) {
                    liveDelegate.onLiveShowPressed(data.get(holder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Checks episodes first, then downloads, then schedules, and the setters keep at most one
        // of episodes and downloads non-null. Example: after setDownload with 5 items over 10
        // schedules the count is 5. setDownload(null) returns it to 10, and with nothing set it is
        // 0.
        return episodes != null ? episodes.size() : downloads != null ? downloads.size() :  data != null ? data.size() : 0;
    }

    /**
     * Null at the end of the list, and when no episodes are shown (a download).
     */
    public Episode getNextEpisode(Episode current) {
        if (episodes == null) return null;
        int index = episodes.indexOf(current);
        // Example: with four episodes and current at index 3 the result is null. A current episode
        // not in the list gives index -1, which returns the first episode.
        if (index == getItemCount() -1) {
            return null;
        }
        return episodes.get(index + 1);
    }

    public Episode getPreviousEpisode(Episode current) {
        if (episodes == null) return null;
        int index = episodes.indexOf(current);
        if (index == 0) {
            return null;
        }
        return episodes.get(index - 1);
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

        public void bind(String image, boolean hasEpisodes, boolean selected) {
            Utils.ImageUtils.loadImage(context, image, imageView);
            // The overlay covers every item except the selected one.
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

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Refreshes the old and the new selection.
     */
    public void setSelectedItem(int selectedItem) {
        int old = this.selectedItem;
        this.selectedItem = selectedItem;
        notifyItemChanged(old);
        notifyItemChanged(selectedItem);
    }

    /**
     * Mirrors setEpisodes. A non-null list shows downloads and resets the selection, while null
     * with no episodes returns the carousel to schedule mode. Episodes are always cleared, and
     * nothing is refreshed.
     */
    public void setDownload(List<Download> downloads) {
        if (downloads != null) {
            selectedItem = 0;
        }
        this.downloads = downloads;
        episodes = null;
    }

    public void setLiveDelegate(LiveDelegate liveDelegate) {
        this.liveDelegate = liveDelegate;
    }

    public interface LiveDelegate {
        void onLiveShowPressed(Schedule schedule);
    }

}
