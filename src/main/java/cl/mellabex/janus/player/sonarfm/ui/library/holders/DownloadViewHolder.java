/*
 * Draws one download row: a progress bar while the download is not finished, its image, a two-line
 * title and description, and an options button that opens a popup menu. The adapter supplies both
 * listeners. The menu is built anew on each tap of the options button and gets the listener passed
 * to setOnItemSelected.
 */
package cl.mellabex.janus.player.sonarfm.ui.library.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.material.button.MaterialButton;

public class DownloadViewHolder extends RecyclerView.ViewHolder {

    private TextView contentDescription;
    private ImageView contentImage;
    private MaterialButton optionsButton;
    private MaterialButton playButton;
    private RelativeLayout container;
    private ProgressBar progressBar;

    public DownloadViewHolder(View itemView) {
        super(itemView);
        contentDescription = itemView.findViewById(R.id.content_description);
        contentImage = itemView.findViewById(R.id.image_content);
        optionsButton = itemView.findViewById(R.id.options_button);
        container = itemView.findViewById(R.id.container);
        progressBar = itemView.findViewById(R.id.progress);
    }

    public void bind(Download download) {
        // Only the exact status "COMPLETED" hides the bar; any other status keeps it visible.
        progressBar.setVisibility(download.getStatus().equals("COMPLETED") ? View.GONE : View.VISIBLE);
        // Podcast and episode downloads always load their image, while highlight and podcast
        // content load it only when it is non-null, leaving the image view as it was otherwise.
        // Types outside these four leave the row's text and image untouched.
        switch (download.getType()) {
            case Download.TYPE_PODCAST:
            case Download.TYPE_EPISODE:
                Utils.ImageUtils.loadImage(itemView.getContext(), download.getImage(), contentImage);
                contentDescription.setText(download.getTitle() + "\n" + download.getDescription());
                break;
            case Download.TYPE_PODCAST_HIGHLIGHT:
            case Download.TYPE_PODCAST_CONTENT:
                if (download.getImage() != null) {
                    Utils.ImageUtils.loadImage(itemView.getContext(), download.getImage(), contentImage);
                }
                contentDescription.setText(download.getTitle() + "\n" + download.getDescription());
                break;
        }
    }

    public void setOnItemSelected(PopupMenu.OnMenuItemClickListener listener) {
        optionsButton.setOnClickListener(v -> {
            PopupMenu menu = new PopupMenu(itemView.getContext(), optionsButton);
            menu.getMenuInflater().inflate(R.menu.popup_saved, menu.getMenu());
            menu.setOnMenuItemClickListener(listener);

            // MenuPopupHelper with setForceShowIcon shows the menu items' icons, which a plain
            // PopupMenu.show() would leave out.
            MenuPopupHelper menuHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) menu.getMenu(), optionsButton);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        });
    }

    public void setOnClickListener(View.OnClickListener listener) {
        container.setOnClickListener(listener);
    }
}
