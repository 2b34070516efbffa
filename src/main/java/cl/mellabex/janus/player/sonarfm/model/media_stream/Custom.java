/*
 * Embedded Realm flag read from the JSON key "hide-mobile". It is false when absent, and getShows
 * keeps only shows where it is false.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class Custom extends RealmObject {

    @SerializedName("hide-mobile")
    private boolean hideMobile;

    public Custom() { }

    public boolean isHideMobile() {
        return hideMobile;
    }
}
