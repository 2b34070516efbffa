/*
 * Draws one subscribed show row in two states. loadShow fills the title, description and image
 * from a fetched show, and loadError shows a fixed error text with the "#" image. The options
 * button appears only when setOnItemSelected gets a listener, and each tap on it builds the
 * subscription popup menu.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.button.MaterialButton;

public class SubsViewHolder extends RecyclerView.ViewHolder {

    private TextView contentDescription;
    private ImageView contentImage;
    private MaterialButton playButton;
    private MaterialButton optionsButton;
    private RelativeLayout container;

    public SubsViewHolder(View itemView) {
        super(itemView);
        contentDescription = itemView.findViewById(R.id.content_description);
        contentImage = itemView.findViewById(R.id.image_content);
        optionsButton = itemView.findViewById(R.id.options_button);
        container = itemView.findViewById(R.id.container);
    }

    public void loadShow(Show show) {
        this.contentDescription.setText(show.getTitle() + "\n" + show.getDescription());
        // Picks the last image in the show's list, or "#" when the list is null or empty, the same
        // rule FavoriteViewHolder uses for episodes.
        final String imageURL = show.getImages() != null && !show.getImages().isEmpty() ? show.getImages().last().getPath() : "#";
        Utils.ImageUtils.loadImage(itemView.getContext(), imageURL, contentImage);
    }

    public void loadError() {
        this.contentDescription.setText("Error al obtener la información");
        Utils.ImageUtils.loadImage(itemView.getContext(), "#", contentImage);
    }

    public void setOnItemSelected(PopupMenu.OnMenuItemClickListener listener) {
        // A null listener hides the button and returns before its click handler is touched, so the
        // old handler stays attached but cannot be reached while the button is hidden.
        optionsButton.setVisibility(listener == null ? View.GONE : View.VISIBLE);
        if (listener == null) return;
        optionsButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(itemView.getContext(), optionsButton);
            menu.getMenuInflater().inflate(R.menu.popup_sub, menu.getMenu());
            menu.setOnMenuItemClickListener(listener);

            // MenuPopupHelper with setForceShowIcon makes the popup draw the item icons.
            MenuPopupHelper menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) menu.getMenu(), optionsButton);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // The tap target is the container layout, not the whole item view; passing null removes
        // the handler.
        container.setOnClickListener(listener);
    }
}
