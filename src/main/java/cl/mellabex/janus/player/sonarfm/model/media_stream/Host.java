/*
 * Realm record keyed by id; only the name is exposed.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Host extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;

    public Host() {
    }

    public String getName() {
        return name;
    }

}
