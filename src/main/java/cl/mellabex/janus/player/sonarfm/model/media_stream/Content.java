/*
 * One media item attached to an episode, stored in Realm under the JSON "_id" as primary key. Its
 * ContentValue holds the item's details, and the cache helpers read only an episode's first
 * Content.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Content extends RealmObject {

    @PrimaryKey
    @SerializedName("_id")
    private String id;

    private ContentValue value;

    public Content() {}

    public String getId() {
        return id;
    }

    public ContentValue getValue() {
        return value;
    }
}
