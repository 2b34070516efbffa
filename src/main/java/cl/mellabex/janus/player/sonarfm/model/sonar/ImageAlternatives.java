/*
 * Holds the large, medium, small and thumb variants of one image for Article and TVItem, with no
 * primary key; FavoriteV2 reads only small.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import io.realm.RealmObject;

public class ImageAlternatives extends RealmObject {
    private String large;
    private String medium;
    private String small;
    private String thumb;

    public ImageAlternatives() {
    }

    public String getThumb() {
        return thumb;
    }

    public String getSmall() {
        return small;
    }

    public String getMedium() {
        return medium;
    }

    public String getLarge() {
        return large;
    }
}
