/*
 * Plain Gson model, not stored by Realm, carrying an id and two titles; titleMS is filled from the
 * JSON key title_ms.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import com.google.gson.annotations.SerializedName;

public class Preference {
    private String id;
    private String title;
    @SerializedName("title_ms")
    private String titleMS;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleMS() {
        return titleMS;
    }
}
