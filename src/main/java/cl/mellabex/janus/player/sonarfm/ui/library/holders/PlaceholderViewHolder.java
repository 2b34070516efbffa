/*
 * Fills the empty-library row with a message and an icon for one of five categories. They are
 * numbered 0 to 4 in the same order as the CategoryAdapter titles: Noticias, Episodios, SonarTV,
 * Mis Descargas and Mis Suscripciones.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    private TextView title;
    private ImageView imageView;

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        this.title = itemView.findViewById(R.id.placeholder_text);
        this.imageView = itemView.findViewById(R.id.image);
    }

    /**
     * DownloadsAdapter always passes 3 and SubscriptionAdapter always passes 4, while
     * FavoritesAdapter passes its stored category. A value outside 0 to 4 matches no case and
     * leaves the text and icon from the layout or from an earlier bind.
     */
    public void bind(int category) {
        switch (category) {
            case 0:
                title.setText("Aún no hay noticias en su biblioteca");
                imageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_nav_discover));
                break;
            case 1:
                title.setText("Aún no hay episodios en su biblioteca");
                imageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_nav_programs));
                break;
            case 2:
                title.setText("Aún no hay videos en su biblioteca");
                imageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_nav_tv));
                break;
            case 3:
                title.setText("Aún no hay descargas en su biblioteca");
                imageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_popup_download));
                break;
            case 4:
                title.setText("Aún no hay suscripciones en su biblioteca");
                imageView.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_subscribe));
                break;
        }
    }
}
