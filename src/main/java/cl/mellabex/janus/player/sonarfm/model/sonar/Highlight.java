/*
 * Holds one highlight read from JSON by Gson and stored by Realm, with read-only getters;
 * FavoriteV2 copies its fields, including the single image string, into a favorite.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Highlight extends RealmObject {
    @PrimaryKey
    private String id;
    private String title;
    private String description;
    private String image;
    private String url;
    /**
     * Filled from the JSON key share_url rather than the field name.
     */
    @SerializedName("share_url")
    private String shareUrl;

    public Highlight() {
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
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
}
