/*
 * Draws one category title: white text on the selected shape for the chosen category, black text
 * on the normal shape otherwise.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private TextView titleLabel;
    private Context context;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.titleLabel = itemView.findViewById(R.id.title);
    }

    /**
     * Color and background are both set on every bind, so a recycled row never keeps the highlight
     * from its previous position.
     */
    public void bind(String title, boolean selected) {
        this.titleLabel.setText(title);
        this.titleLabel.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.black));
        itemView.setBackground(ContextCompat.getDrawable(context, selected ? R.drawable.shape_season_selected : R.drawable.shape_season_normal));
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The click is attached to the title label, not the whole row.
        titleLabel.setOnClickListener(listener);
    }
}
