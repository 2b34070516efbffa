/*
 * Fills the player's program list from a live Realm result set fetched once in the constructor. A
 * change listener on that set calls notifyDataSetChanged, so each stored-schedule update rebinds
 * the rows, and getItemCount and onBindViewHolder read the same live set, which keeps count and
 * positions in step. Each row shows the program name, its start and end as HH:mm with the
 * description below, and the program image loaded through Glide.
 */
package cl.mellabex.janus.player.sonarfm.ui.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.ScheduleDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.RealmResults;

/**
 * The player's list of named programs; it redraws whenever the stored schedule changes.
 */
public class PlayerProgramsAdapter extends RecyclerView.Adapter<PlayerProgramsAdapter.ViewHolder> {

    private final RealmResults<Schedule> data;

    public PlayerProgramsAdapter() {
        data = ScheduleDataManager.getScheduleListForPrograms();
        // The listener redraws the whole list rather than single rows, since the change set it
        // receives is not consulted.
        data.addChangeListener(schedules -> notifyDataSetChanged());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_program, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView title;
        private TextView detail;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.detail);
        }

        void bind(Schedule schedule) {
            title.setText(schedule.getName());
            // Seconds since midnight are multiplied by 1000L so the product is a long in
            // milliseconds: 36000 s becomes 36000000 ms, 600 minutes, shown as "10:00", while a
            // value past one day such as 90000 s wraps to "01:00".
            String startTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(schedule.getStartTimeSecond() * 1000L);
            String endTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(schedule.getEndTimeSeconds() * 1000L);
            detail.setText(startTime + " - " + endTime + "\n" + (schedule.getDescription() != null ? schedule.getDescription() : ""));
            Utils.ImageUtils.loadImage(itemView.getContext(), schedule.getImageURL() != null ? schedule.getImageURL() : "#", image);
        }
    }
}
