/*
 * Binds one cell: bind writes "Ver más" and the topic title on two lines, and setOnClickListener
 * puts the caller's listener on the container layout rather than on the item view.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover.holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;

/**
 * The trailing cell of a topic's articles, leading to the whole topic.
 */
public class ShowMoreViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private RelativeLayout container;

    public ShowMoreViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        container = itemView.findViewById(R.id.container);
    }

    public void bind(String topicTitle) {
        // The text is a fixed Spanish literal joined with a newline, not a string resource.
        title.setText("Ver más\n" + topicTitle);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }
}
