/*
 * Keeps a customer's favorite episodes, TV items, articles and highlights in Realm through one
 * static instance that init opens and destroy closes, so init has to run before any other method.
 * Each add wraps the item in a FavoriteV2 and skips the write when exist already finds it. remove,
 * exist and get find records by the item id with the customer id appended, while getAll and
 * getFavoritesByType filter on the customerId field. Query methods return live RealmResults tied
 * to that shared instance.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.util.Log;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.FavoriteV2;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.TVItem;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class FavoriteDataManager {

    private static final String TAG = FavoriteDataManager.class.getSimpleName();

    /**
     * Shared by every method; after destroy it still points at the closed instance, which init
     * replaces on its next call.
     */
    private static Realm mRealm;

    public static void init() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    public static void destroy() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Duplicate adds are ignored: the existence check runs first, so a second call for the same
     * customer and id writes nothing; the other add overloads follow the same steps.
     */
    public static void add(final String customerId, final Episode episode) {
        if (exist(customerId, episode.getId())) {
            return;
        }

        final FavoriteV2 favorite = new FavoriteV2(customerId, episode);

        mRealm.executeTransaction(realm -> realm.insertOrUpdate(favorite));
    }

    public static void add(final String customerId, final TVItem tvItem) {
        if (exist(customerId, tvItem.getId())) {
            return;
        }

        final FavoriteV2 favorite = new FavoriteV2(customerId, tvItem);

        mRealm.executeTransaction(realm -> realm.insertOrUpdate(favorite));
    }

    public static void add(final String customerId, final Article article) {
        if (exist(customerId, article.getId())) {
            return;
        }

        final FavoriteV2 favorite = new FavoriteV2(customerId, article);

        mRealm.executeTransaction(realm -> realm.insertOrUpdate(favorite));
    }
    public static void add(final String customerId, final Highlight highlight) {
        if (exist(customerId, highlight.getId())) {
            return;
        }

        final FavoriteV2 favorite = new FavoriteV2(customerId, highlight);

        mRealm.executeTransaction(realm -> realm.insertOrUpdate(favorite));
    }

    /**
     * Looks up the combined key, e.g. id "42" and customer "c7" give "42c7"; when nothing matches
     * it only logs, otherwise it deletes every match in one write transaction.
     */
    public static void remove(final String customerId, final String id) {
        final RealmResults<FavoriteV2> favorites = mRealm.where(FavoriteV2.class)
                .equalTo("id", id + customerId)
                .findAll();

        if (favorites == null || favorites.isEmpty()) {
            Log.e(TAG, "remove: NOT FOUND");
            return;
        }

        mRealm.executeTransaction(realm -> favorites.deleteAllFromRealm());
    }

    public static RealmResults<FavoriteV2> getFavoritesByType(final String customerId,
                                                              final int type) {
        final RealmQuery<FavoriteV2> query = mRealm.where(FavoriteV2.class)
                .equalTo("customerId", customerId);

        // The group keeps the customer filter outside the OR, so the query reads customerId AND
        // (type OR highlight type) and the OR cannot admit another customer's highlights.
        query.beginGroup();
        RealmQuery<FavoriteV2> subQuery = query.equalTo("type", type);
        // Articles also match highlights, so asking for articles returns both kinds in one result.
        if (type == FavoriteV2.TYPE_ARTICLE) {
            subQuery = subQuery.or().equalTo("type", FavoriteV2.TYPE_HIGHLIGHT);
        }
        return subQuery.endGroup().findAll();
    }

    /**
     * True when at least one record has the combined id; each add relies on this to avoid
     * duplicates.
     */
    public static boolean exist(final String customerId, final String id) {
        final RealmResults<FavoriteV2> favorites = mRealm.where(FavoriteV2.class)
                .equalTo("id", id + customerId)
                .findAll();

        return !favorites.isEmpty();
    }


    public static RealmResults<FavoriteV2> getAll(final String customerId) {
        return mRealm.where(FavoriteV2.class)
                .equalTo("customerId", customerId)
                .findAll();
    }

    /**
     * Requires both the customerId field and the combined id to match, and returns null when no
     * record does.
     */
    public static FavoriteV2 get(final String id, String customerId) {
        return mRealm.where(FavoriteV2.class)
                .equalTo("customerId", customerId)
                .equalTo("id", id + customerId)
                .findFirst();
    }
}
