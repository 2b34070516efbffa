/*
 * Holds one article read from JSON by Gson and stored by Realm, with read-only getters; FavoriteV2
 * copies its id, title, urls and small image into a favorite record.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Article extends RealmObject {
    private String position;
    @PrimaryKey
    private String id;
    private String title;
    private String description;
    private String url;
    /**
     * Filled from the JSON key share_url rather than the field name.
     */
    @SerializedName("share_url")
    private String shareUrl;
    private ImageAlternatives image;

    public String getPosition() {
        return position;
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
}
