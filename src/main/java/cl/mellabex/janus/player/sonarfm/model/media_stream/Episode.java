/*
 * Realm record for one episode, keyed by the JSON "_id". The show and season references arrive as
 * plain id strings. ShowDataManager filters its episode queries on those ids and sorts them by
 * order. It also uses firstEmision for the monthly lists and reads the first entry of content for
 * dates and playability.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Episode extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;

    /**
     * ShowDataManager queries skip episodes whose list is empty, and its helpers read only the
     * first element.
     */
    private RealmList<Content> content;

    @SerializedName("first_emision")
    private String firstEmision;
    private String status;
    private String title;

    /**
     * Mapped as a string id rather than a linked Show, so queries use equalTo on showId.
     */
    @SerializedName("show")
    private String showId;

    @SerializedName("season")
    private String seasonId;

    /**
     * Higher values come first in every sorted episode query in ShowDataManager.
     */
    private int order;


    public Episode() {}

    public RealmList<Content> getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public String getShowId() {
        return showId;
    }

    public String getSeasonId() {
        return seasonId;
    }

    public String getTitle() {
        return title;
    }

    public String getFirstEmision() {
        return firstEmision;
    }

    public int getOrder() {
        return order;
    }


    public String getStatus() {
        return status;
    }
}
