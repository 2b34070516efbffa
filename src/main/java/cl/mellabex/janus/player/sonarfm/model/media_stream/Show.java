/*
 * Realm entity for one show as the platform's API returns it, parsed by Gson from ShowsResponse
 * and from each schedule entry's show_info. Its RealmList fields keep images, hosts and seasons
 * stored with it, and MainActivity walks the seasons and their episodes to pick what to play.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by the server "_id"; its seasons, images and hosts are stored with it.
 */
public class Show extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;

    private String title;

    private String description;

    private String type;

    private Custom custom;

    private RealmList<Image> images;

    private RealmList<Host> hosts;

    /**
     * The order values of these seasons decide which season MainActivity.showShow opens.
     */
    private RealmList<Season> seasons;

    public Show() { }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public Custom getCustom() {
        return custom;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public RealmList<Host> getHosts() {
        return hosts;
    }

    public RealmList<Season> getSeasons() {
        return seasons;
    }
}
