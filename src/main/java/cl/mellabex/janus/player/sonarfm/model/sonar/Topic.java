/*
 * Holds one topic and its articles, read from JSON by Gson and stored by Realm under its id, with
 * read-only getters.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Topic extends RealmObject {
    private String position;
    @PrimaryKey
    private String id;
    private String title;
    private String url;
    @SerializedName("relative_url")
    private String relativeUrl;
    /**
     * The article list comes from the JSON key artics; as a RealmList it links to stored Article
     * rows.
     */
    @SerializedName("artics")
    private RealmList<Article> articles;

    public String getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public RealmList<Article> getArticles() {
        return articles;
    }

}
