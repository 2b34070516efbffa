/*
 * Holds one TV item read from JSON by Gson and stored by Realm under its id; FavoriteV2 copies its
 * id, title, urls and the small image variant.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TVItem extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    private String description;
    /**
     * Kept as the raw string from JSON; nothing here parses it.
     */
    private String date;
    private ImageAlternatives image;
    private String url;
    @SerializedName("share_url")
    private String shareUrl;

    public TVItem() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public ImageAlternatives getImage() {
        return image;
    }

    public String getDate() {
        return date;
    }
}
