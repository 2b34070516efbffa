/*
 * Realm-stored image path, turned into a usable URL when read.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;

public class Image extends RealmObject {

    private String path;

    public Image() { }

    public String getPath() {
        if (path != null && !path.startsWith("http")) {
            return "https:" + path;
        }
        return path;
    }
}
