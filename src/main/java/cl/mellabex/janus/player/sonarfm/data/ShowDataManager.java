/*
 * Keeps a local Realm cache of shows, seasons and episodes, and fills it from the media-stream
 * REST API. Every query and store method goes through the one static Realm handle, so init must
 * run before any of them and destroy closes it. downloadShows refreshes the cached radio shows in
 * the background. downloadEpisodeBetweenDates reports one episode through a listener without
 * storing it. The year and month helpers scan a show's cached episodes and read the recorded date
 * on each one's first content item.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.util.Log;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Content;
import cl.mellabex.janus.player.sonarfm.model.media_stream.ContentValue;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Season;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.responses.ShowsResponse;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowDataManager {

    private final static String TAG = ShowDataManager.class.getSimpleName();

    /**
     * Shared by all methods and opened on the thread that calls init. destroy closes it but leaves
     * the reference set, and init relies on isClosed to tell that a new instance is needed.
     */
    private static Realm mRealm;

    /**
     * Opens the default Realm only when no handle exists or the old one was closed, so repeated
     * calls reuse the open instance.
     */
    public static void init() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    /**
     * Safe to call when init never ran or after an earlier destroy, because it only closes an open
     * handle.
     */
    public static void destroy() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    /**
     * Asynchronous call with no return value or listener, so callers see the result only through
     * later getShows queries. A failed or empty response leaves the cache as it was.
     */
    public static void downloadShows() {

        RestClient.getMediaStreamAPI().getShows(Utils.APP_CONFIG.PRODUCER_ID).enqueue(new Callback<ShowsResponse>() {
            @Override
            public void onResponse(Call<ShowsResponse> call, Response<ShowsResponse> response) {

                // A successful status alone is not enough; a null body or null data list falls
                // through to the error log.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {

                    final List<Show> showList = response.body().getData();
                    // Deletes only the rows getShows matches (radio shows not hidden on mobile),
                    // then inserts or updates the whole downloaded list in the same transaction.
                    // Shows outside that filter stay cached and are overwritten only if the
                    // download contains them again.
                    mRealm.executeTransaction(realm -> {
                        RealmResults<Show> results = getShows();
                        if (!results.isEmpty()) {
                            results.deleteAllFromRealm();
                        }

                        realm.insertOrUpdate(showList);
                    });

                } else {
                    Log.e(TAG, "onResponse: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ShowsResponse> call, Throwable t) {
                Log.e(TAG, "onFailure: ", t);
            }
        });
    }

    public interface SearchListener {
        void onSearchResult(List<Episode> episodeList);
    }

    /**
     * Each downloadEpisodeBetweenDates call ends in exactly one of these two callbacks, and every
     * failure path sends the same message.
     */
    public interface EpisodeListener {
        void onSuccess(Episode episode);

        void onFail(String message);
    }

    /**
     * The from and to values are sent to the API as given, along with showId. Only the first show
     * in the response is examined, and the episode is handed to the listener without being saved
     * to Realm.
     */
    public static void downloadEpisodeBetweenDates(String showId, String from, String to, EpisodeListener episodeListener) {
        RestClient.getMediaStreamAPI().getEpisode(from, to, showId).enqueue(new Callback<ShowsResponse>() {
            @Override
            public void onResponse(Call<ShowsResponse> call, Response<ShowsResponse> response) {

                if (response.isSuccessful() && response.body() != null) {

                    List<Show> showList = response.body().getData();
                    // Fails when the response holds no show or the first show has no seasons.
                    if (showList == null || showList.isEmpty() || showList.get(0).getSeasons() == null || showList.get(0).getSeasons().isEmpty()) {
                        episodeListener.onFail("No disponible");
                        return;
                    }

                    // First season that has at least one episode
                    Season season = null;
                    // Picks the first season, in response order, that is non-null and has at least
                    // one episode. Null seasons and empty seasons are skipped rather than failing
                    // the call.
                    for (Season item : showList.get(0).getSeasons()) {
                        if (item != null && item.getEpisodes() != null && !item.getEpisodes().isEmpty()) {
                            season = item;
                            break;
                        }
                    }


                    // The season is null when no season passed the loop above.
                    if (season == null || season.getEpisodes().isEmpty()) {
                        episodeListener.onFail("No disponible");
                        return;
                    }

                    // Only the season's first episode is checked. It counts as playable only if
                    // its first content item has a value with a non-empty meta list. For example,
                    // if content[0].value.meta is empty, the call ends in onFail even when later
                    // episodes are complete.
                    Episode episode = season.getEpisodes().first();
                    if (episode == null || episode.getContent() == null || episode.getContent().isEmpty() || episode.getContent().get(0).getValue() == null
                            || episode.getContent().get(0).getValue().getMeta() == null || episode.getContent().get(0).getValue().getMeta().isEmpty()) {
                        episodeListener.onFail("No disponible");
                    } else {
                        episodeListener.onSuccess(episode);
                    }

                } else {
                    // Reached on a non-success HTTP status or a null body.
                    episodeListener.onFail("No disponible");
                }
            }

            @Override
            public void onFailure(Call<ShowsResponse> call, Throwable t) {
                // Reached on network errors or when the body cannot be parsed.
                episodeListener.onFail("No disponible");
            }
        });
    }

    /**
     * Returns live results of type "radioshow" whose embedded custom.hideMobile flag is false,
     * sorted ascending by id. downloadShows also uses this filter to decide which cached rows to
     * delete.
     */
    public static RealmResults<Show> getShows() {
        return mRealm.where(Show.class).equalTo("type", "radioshow").equalTo("custom.hideMobile", false).sort("id", Sort.ASCENDING).findAll();
    }

    /**
     * Returns null when no show has this id.
     */
    public static Show getShow(String id) {
        return mRealm.where(Show.class).equalTo("id", id).findFirst();
    }

    /**
     * Runs the same query as getShow.
     */
    public static Show get(String id) {
        return mRealm.where(Show.class).equalTo("id", id).findFirst();
    }

    /**
     * Returns null when no season has this id.
     */
    public static Season getSeason(String id) {
        return mRealm.where(Season.class).equalTo("id", id).findFirst();
    }

    /**
     * Leaves out seasons titled "1" and lists the highest order first.
     */
    public static RealmResults<Season> getShowSeasonList(String showId) {
        return mRealm.where(Season.class).equalTo("showId", showId).notEqualTo("title", "1").sort("order", Sort.DESCENDING).findAll();
    }


    /**
     * Copies the show into Realm inside a transaction, updating any existing row with the same
     * primary key.
     */
    public static void storeShow(Show show) {
        mRealm.executeTransaction(realm -> {
            mRealm.copyToRealmOrUpdate(show);
        });
    }

    public static void storeSeasons(List<Season> seasons) {
        mRealm.executeTransaction(realm -> {
            mRealm.copyToRealmOrUpdate(seasons);
        });
    }

    /**
     * Considers only episodes of the show with non-empty content, and only those whose first
     * content item has a recorded date in the given year. Months are listed once each, in
     * first-seen order, and the list is then reversed. If the scan meets months M1, M2, M1, the
     * list becomes M1, M2 and is returned as M2, M1.
     */
    public static List<String> getShowMonths(String showId, String year) {

        List<String> list = new ArrayList<>();
        RealmResults<Episode> results = mRealm.where(Episode.class).isNotEmpty("content").equalTo("showId", showId).findAll();


        for (Episode episode : results) {
            // Repeats the query's content checks and also guards against a null first item or a
            // null value.
            if (episode.getContent() == null) {
                continue;
            }
            RealmList<Content> contentList = episode.getContent();
            if (contentList.isEmpty()) {
                continue;
            }
            Content content = contentList.get(0);
            if (content == null || content.getValue() == null) {
                continue;
            }

            ContentValue contentValue = content.getValue();

            // Episodes without a recorded date are skipped.
            if (contentValue.getDateRecorded() != null) {
                if (year.equals(Utils.StringUtils.getYear(contentValue.getDateRecorded()))) {
                    String month = Utils.StringUtils.getMonth(contentValue.getDateRecorded());
                    if (!list.contains(month)) {
                        list.add(month);
                    }
                }
            }

        }

        Collections.reverse(list);
        return list;
    }


    /**
     * Uses the same scan and skip rules as getShowMonths, but has no year filter and collects each
     * distinct year, then reverses the list.
     */
    public static List<String> getShowYears(String showId) {

        List<String> list = new ArrayList<>();
        RealmResults<Episode> results = mRealm.where(Episode.class).isNotEmpty("content").equalTo("showId", showId).findAll();


        for (Episode episode : results) {
            if (episode.getContent() == null) {
                continue;
            }
            RealmList<Content> contentList = episode.getContent();
            if (contentList.isEmpty()) {
                continue;
            }
            Content content = contentList.get(0);
            if (content == null || content.getValue() == null) {
                continue;
            }

            ContentValue contentValue = content.getValue();

            if (contentValue.getDateRecorded() != null) {
                String year = Utils.StringUtils.getYear(contentValue.getDateRecorded());
                if (!list.contains(year)) {
                    list.add(year);
                }
            }
        }

        Collections.reverse(list);
        return list;
    }

    /**
     * Matches on the month of the first-emision date, not the recorded date, and ignores the year.
     * The same month from different years is therefore included, in descending order.
     */
    public static List<Episode> getMonthlyEpisodes(String seasonId, String month) {
        List<Episode> list = new ArrayList<>();

        RealmResults<Episode> realmResults = mRealm.where(Episode.class).isNotEmpty("content").equalTo("seasonId", seasonId).sort("order", Sort.DESCENDING).findAll();
        for (Episode episode : realmResults) {
            if (episode.getFirstEmision() != null && month.equals(Utils.StringUtils.getMonth(episode.getFirstEmision()))) {
                list.add(episode);
            }
        }
        return list;
    }

    /**
     * Like getMonthlyEpisodes, but filters by show instead of season and requires both the month
     * and the year of the first-emision date to match.
     */
    public static List<Episode> getMonthlyShowEpisodes(String id, String month, String year) {
        List<Episode> list = new ArrayList<>();

        RealmResults<Episode> realmResults = mRealm.where(Episode.class).isNotEmpty("content").equalTo("showId", id).sort("order", Sort.DESCENDING).findAll();
        for (Episode episode : realmResults) {
            if (episode.getFirstEmision() != null) {
                String episodeMonth = Utils.StringUtils.getMonth(episode.getFirstEmision());
                String episodeYear = Utils.StringUtils.getYear(episode.getFirstEmision());
                if(month.equals(episodeMonth) && year.equals(episodeYear)) {
                    list.add(episode);
                }
            }
        }
        return list;
    }

    /**
     * Returns live Realm results typed as a List, with the highest order first and only episodes
     * that have content.
     */
    public static List<Episode> getSeasonEpisodes(String id) {
        return  mRealm.where(Episode.class).equalTo("seasonId", id).isNotEmpty("content").sort("order", Sort.DESCENDING).findAll();
    }

    public static Episode getEpisode(String id) {
        return mRealm.where(Episode.class).equalTo("id", id).findFirst();
    }

    public static Episode getEpisodeByContentId(String id) {
        return mRealm.where(Episode.class).equalTo("content.0.value.id", id).findFirst();
    }

    /**
     * Same copy-or-update transaction as storeShow, applied to one episode.
     */
    public static void saveEpisode(Episode episode) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                mRealm.copyToRealmOrUpdate(episode);
            }
        });
    }

    public static Episode downloadEpisode(String id) {
        return null;
    }


}
