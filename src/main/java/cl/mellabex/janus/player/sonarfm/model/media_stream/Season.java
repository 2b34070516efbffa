package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by "_id"; showId is the plain id from the "show" key, not a link.
 */
public class Season extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;

    private String title;

    /**
     * MainActivity.showShow takes the season with the highest order as the newest.
     */
    private int order;

    /**
     * A plain id string; Realm keeps no link to the Show here.
     */
    @SerializedName("show")
    private String showId;

    private RealmList<Episode> episodes;

    public Season() { }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getOrder() {
        return order;
    }

    public String getShowId() {
        return showId;
    }

    public RealmList<Episode> getEpisodes() {
        return episodes;
    }
}
