package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;

/**
 * One playable rendition of a content; url is the media file.
 */
public class Meta extends RealmObject {

    private String url;

    public Meta() { }

    /**
     * MainActivity plays the url of an episode's first content's first Meta.
     */
    public String getUrl() {
        return url;
    }
}
