/*
 * Shows a fixed row of five library category titles and tracks which one is chosen. A tap on a row
 * goes through setSelected, which highlights that row, redraws the list and reports the index to
 * the delegate; indices run 0 to 4 in the array's order.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.ui.library.holders.CategoryViewHolder;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    /**
     * -1 means no row is highlighted yet.
     */
    private int selected = -1;
    private String[] categories;
    private Delegate delegate;

    public CategoryAdapter() {
        categories = new String[]{"Noticias", "Episodios", "SonarTV", "Mis Descargas", "Mis Suscripciones"};
    }

    /**
     * Does nothing when the index equals the current one, so tapping the chosen row again neither
     * redraws nor calls the delegate.
     */
    public void setSelected(int selected) {
        if (selected != this.selected) {
            this.selected = selected;
            notifyDataSetChanged();
            if (delegate != null) delegate.onCategoryPressed(selected);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_season_title, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.bind(categories[position], position == selected);
        // Reads the position at tap time rather than the bound position, so the index stays right
        // after rows move.
        holder.setOnClickListener(v -> setSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public int getSelected() {
        return selected;
    }

    public interface Delegate {
        void onCategoryPressed(int index);
    }
}
