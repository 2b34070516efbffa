/*
 * Stores one user favorite in Realm, pointing at an article, episode, TV item or highlight. Each
 * typed constructor sets type, keeps the source object, copies its display fields into flat
 * columns and finishes by deriving the primary key from itemId and customerId, so readers can list
 * favorites without following the link. The getter matching type returns the source, and the other
 * three links stay null.
 */
package cl.mellabex.janus.player.sonarfm.model.sonar;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Meta;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class FavoriteV2 extends RealmObject {
    /**
     * Values stored in type, one per typed constructor below.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_EPISODE = 1;
    public static final int TYPE_TV = 2;
    public static final int TYPE_HIGHLIGHT = 3;

    @PrimaryKey
    private String id;
    private String customerId;
    private int type;
    private String itemId;
    private String showId;
    private String title;
    private String shareUrl;
    private String url;
    private String image;
    /**
     * Only the episode constructor fills this and showId.
     */
    private String firstEmision;
    private Article article;
    private Episode episode;
    private TVItem tvItem;
    private Highlight highlight;

    /**
     * Realm needs this public no-argument constructor; fields then start null, and id stays null
     * until createUniqueKey runs.
     */
    public FavoriteV2() {
    }

    /**
     * Takes the small image variant; an article whose image is null makes getImage().getSmall()
     * throw NullPointerException.
     */
    public FavoriteV2(String customerId, Article article) {
        this.customerId = customerId;
        this.article = article;
        this.type = TYPE_ARTICLE;
        this.itemId = article.getId();
        this.title = article.getTitle();
        this.shareUrl = article.getShareUrl();
        this.url = article.getUrl();
        this.image = article.getImage().getSmall();
        // Runs last because the key reads itemId and customerId, which the lines above set.
        createUniqueKey();
    }

    /**
     * Reads only the first content entry; an empty content list throws. When meta is empty, url
     * stays null. Episodes get no image or shareUrl.
     */
    public FavoriteV2(String customerId, Episode episode) {
        this.customerId = customerId;
        this.episode = episode;
        this.type = TYPE_EPISODE;
        this.itemId = episode.getId();
        this.title = episode.getTitle();
        this.firstEmision = episode.getFirstEmision();
        this.showId = episode.getShowId();
        RealmList<Meta> meta = episode.getContent().get(0).getValue().getMeta();
        this.url = meta.isEmpty() ? null : meta.get(0).getUrl();
        createUniqueKey();
    }

    /**
     * Same copying as the article constructor, using the small variant of the TV item's image; a
     * null image throws.
     */
    public FavoriteV2(String customerId, TVItem tvItem) {
        this.customerId = customerId;
        this.tvItem = tvItem;
        this.type = TYPE_TV;
        this.itemId = tvItem.getId();
        this.title = tvItem.getTitle();
        this.shareUrl = tvItem.getShareUrl();
        this.url = tvItem.getUrl();
        this.image = tvItem.getImage().getSmall();
        createUniqueKey();
    }

    /**
     * Highlight images are a single string, so it is copied as is with no size choice.
     */
    public FavoriteV2(String customerId, Highlight highlight) {
        this.customerId = customerId;
        this.highlight = highlight;
        this.type = TYPE_HIGHLIGHT;
        this.itemId = highlight.getId();
        this.title = highlight.getTitle();
        this.shareUrl = highlight.getShareUrl();
        this.url = highlight.getUrl();
        this.image = highlight.getImage();
        createUniqueKey();
    }

    /**
     * Concatenates itemId and customerId, so "42" and "7" give "427". setCustomerId does not call
     * it, so call it again after changing the customer.
     */
    public void createUniqueKey() {
        id = itemId + customerId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    public Episode getEpisode() {
        return episode;
    }

    public void setEpisode(Episode episode) {
        this.episode = episode;
    }

    public TVItem getTvItem() {
        return tvItem;
    }

    public void setTvItem(TVItem tvItem) {
        this.tvItem = tvItem;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Highlight getHighlight() {
        return highlight;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getFirstEmision() {
        return firstEmision;
    }

    public String getShowId() {
        return showId;
    }

    public String getId() {
        return id;
    }
}
