package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id; the signed-in customer's session.
 */
public class Session extends RealmObject {

    /**
     * Realm primary key, so no two stored sessions share an id.
     */
    @PrimaryKey
    private String id;

    public Session() { }

    public String getId() {
        return id;
    }
}
