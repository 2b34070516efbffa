/*
 * Describes one download record stored by Realm, built through setters rather than from JSON.
 * Callers fill itemId and customerId, then call createUniqueKey to derive the primary key. The
 * remaining fields hold display data, the stored file location and a status string.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Download extends RealmObject {
    public static final int DOWNLOADING = 0;
    public static final int COMPLETED = 1;
    public static final int PENDING = 2;
    public static final int FAILED = 3;
    /**
     * Values for the type field; the class does not check that type holds one of them.
     */
    public static final int TYPE_PODCAST = 0;
    public static final int TYPE_EPISODE = 1;
    public static final int TYPE_PODCAST_HIGHLIGHT = 2;
    public static final int TYPE_PODCAST_CONTENT = 3;

    /**
     * Stays null until createUniqueKey runs; no setter updates it.
     */
    @PrimaryKey
    private String id;
    private int queryID;
    private String itemId;
    private String customerId;
    private int type;
    private String description;
    private String title;
    private String shareUrl;
    private String image;
    private String showId;
    private String status;
    private String fileURI;
    private String fileURL;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public Download() {
    }

    /**
     * Joins itemId and customerId by string concatenation, so it must run after both setters, and
     * a later change to either leaves id stale. For itemId "42" and customerId "7" the key is
     * "427"; a null part becomes the text "null", as in "42null".
     */
    public void createUniqueKey() {
        id = itemId + customerId;
    }

    public int getQueryID() {
        return queryID;
    }

    public void setQueryID(int queryID) {
        this.queryID = queryID;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileURI() {
        return fileURI;
    }

    public void setFileURI(String fileURI) {
        this.fileURI = fileURI;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }
}
