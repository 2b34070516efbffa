/*
 * Draws one favorite row from a FavoriteV2 and wires its tap and options menu. bind picks the
 * image source and the text by the favorite's type. Articles, TV items and highlights use the
 * favorite's own title and image. Episodes take the image from the show cached by ShowDataManager
 * and add the formatted getFirstEmision value under the title. The options button builds a popup
 * from the saved-items menu on each tap and passes choices to the listener the adapter supplied.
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
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.button.MaterialButton;

public class FavoriteViewHolder extends RecyclerView.ViewHolder {

    private TextView contentDescription;
    private ImageView contentImage;
    private MaterialButton optionsButton;
    private MaterialButton playButton;
    private RelativeLayout container;

    public FavoriteViewHolder(View itemView) {
        super(itemView);
        contentDescription = itemView.findViewById(R.id.content_description);
        contentImage = itemView.findViewById(R.id.image_content);
        optionsButton = itemView.findViewById(R.id.options_button);
        container = itemView.findViewById(R.id.container);
    }

    public void bind(FavoriteV2 favoriteV2) {
        // Types outside the four cases leave the row's text and image as they were.
        switch (favoriteV2.getType()) {
            case FavoriteV2.TYPE_ARTICLE:
                contentDescription.setText(favoriteV2.getTitle());
                Utils.ImageUtils.loadImage(itemView.getContext(), favoriteV2.getImage(), contentImage);
                break;
            case FavoriteV2.TYPE_EPISODE:
                // An episode takes its image from the cached show. The last image in the list is
                // used, and "#" if the show or its images are missing.
                Show show = ShowDataManager.getShow(favoriteV2.getShowId());
                if (show != null && show.getImages() != null && !show.getImages().isEmpty())
                    Utils.ImageUtils.loadImage(itemView.getContext(), show.getImages().last().getPath(), contentImage);
                else Utils.ImageUtils.loadImage(itemView.getContext(), "#", contentImage);
                // The raw getFirstEmision value goes to formatDate along with the pattern
                // yyyy-MM-dd'T'HH:mm:ss.SSS'Z'; the title and the result are joined by a newline.
                contentDescription.setText(favoriteV2.getTitle() + "\n" + Utils.StringUtils.formatDate(favoriteV2.getFirstEmision(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                break;
            case FavoriteV2.TYPE_TV:
                contentDescription.setText(favoriteV2.getTitle());
                Utils.ImageUtils.loadImage(itemView.getContext(), favoriteV2.getImage(), contentImage);
                break;
            case FavoriteV2.TYPE_HIGHLIGHT:
                contentDescription.setText(favoriteV2.getTitle());
                Utils.ImageUtils.loadImage(itemView.getContext(), favoriteV2.getImage(), contentImage);
                break;
        }
    }

    /**
     * A new PopupMenu is inflated on every tap, so it uses the listener from the last call to this
     * method.
     */
    public void setOnItemSelected(PopupMenu.OnMenuItemClickListener listener) {
        optionsButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(itemView.getContext(), optionsButton);
            menu.getMenuInflater().inflate(R.menu.popup_saved, menu.getMenu());
            menu.setOnMenuItemClickListener(listener);

            // Built through MenuPopupHelper with setForceShowIcon so the menu items' icons are
            // shown.
            MenuPopupHelper menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) menu.getMenu(), optionsButton);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }
}
