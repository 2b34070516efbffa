package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;

/**
 * ContentValue.protocols maps here; no field of it is read.
 */
public class Protocols extends RealmObject {

    /**
     * Realm builds managed instances through this public no-argument constructor.
     */
    public Protocols() { }
}
