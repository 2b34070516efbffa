/*
 * Details of a media item, stored in Realm under its id. Each is reached through Content.getValue.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ContentValue extends RealmObject {

    @PrimaryKey
    private String id;
    private String slug;
    private String title;
    /**
     * The episode year and month helpers parse this date, and episodes without it are left out of
     * their lists.
     */
    @SerializedName("date_recorded")
    private String dateRecorded;
    private String type;
    /**
     * An episode from downloadEpisodeBetweenDates is reported as available only when this list is
     * non-null and non-empty.
     */
    private RealmList<Meta> meta;
    /**
     * Stays 0 when the JSON omits it.
     */
    private int duration;

    private String status;
    private Protocols protocols;

    public ContentValue() { }

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getTitle() {
        return title;
    }

    public String getDateRecorded() {
        return dateRecorded;
    }

    public String getType() {
        return type;
    }

    public RealmList<Meta> getMeta() {
        return meta;
    }

    public int getDuration() {
        return duration;
    }

    public String getStatus() {
        return status;
    }

    public Protocols getProtocols() {
        return protocols;
    }
}
