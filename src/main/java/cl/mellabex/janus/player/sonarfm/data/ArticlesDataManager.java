/*
 * Caches highlights, topics with their articles, and Sonar TV items from the Sonar API into one
 * shared static Realm instance, and looks items up by id. init must run before any download or
 * getter, since all of them use mRealm. destroy closes that instance and a later init reopens it.
 * Downloads are asynchronous, and each writes to Realm only on a successful response that has
 * non-null data. On any other outcome the existing cache is left as it was.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.util.Log;

import androidx.annotation.NonNull;

import cl.mellabex.janus.player.sonarfm.model.sonar.Article;
import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.TVItem;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.responses.HighlightResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.TVResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.TopicsResponse;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesDataManager {

    public static final String TAG = ArticlesDataManager.class.getSimpleName();

    private static Realm mRealm;

    public static void init() {
        // A repeated init keeps the open instance instead of opening another one. A fresh instance
        // is opened only when there is none or the current one is closed.
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    public static void destroy() {
        // mRealm stays non-null but closed, which is why init also checks isClosed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    public static void downloadHighlights() {
        RestClient
                .getSonarAPI()
                .getHighlights()
                .enqueue(new Callback<HighlightResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<HighlightResponse> call, @NonNull Response<HighlightResponse> response) {

                        // An HTTP error or an empty body only logs the status code, and the stored
                        // highlights remain.
                        if (response.isSuccessful() && response.body() != null) {

                            if (response.body().getData() != null) {
                                // The delete and the insert run in one transaction, so highlights
                                // the server no longer returns disappear, and readers never see
                                // the table half replaced.
                                mRealm.executeTransaction(realm -> {
                                    realm.delete(Highlight.class);
                                    realm.insertOrUpdate(response.body().getData());
                                });
                            }

                        }else {
                            Log.e(TAG, "No se descargaron destacados: " + response.code());
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<HighlightResponse> call, @NonNull Throwable t) {
                        Log.e(TAG, "No se descargaron destacados: ", t);
                    }
                });
    }

    public static void downloadTopics() {
        RestClient
                .getSonarAPI()
                .getTopics().enqueue(new Callback<TopicsResponse>() {
            @Override
            public void onResponse(@NonNull Call<TopicsResponse> call, @NonNull Response<TopicsResponse> response) {

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().getData() != null) {
                        mRealm.executeTransaction(realm -> {
                            // All stored articles are cleared along with topics, so the only
                            // articles left afterwards are those this insert writes.
                            realm.delete(Topic.class);
                            realm.delete(Article.class);
                            realm.insertOrUpdate(response.body().getData());
                        });
                    }
                } else {
                    Log.e(TAG, "No se pudo descargar listado de topicos: " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<TopicsResponse> call, @NonNull Throwable t) {
                Log.e(TAG, "No se pudo descargar listado de topicos: ", t);
            }
        });
    }

    public static void downloadSonarTv() {
        RestClient
                .getSonarAPI()
                .getTVList()
                .enqueue(new Callback<TVResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<TVResponse> call, @NonNull Response<TVResponse> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            if (response.body().getData() != null) {

                                mRealm.executeTransaction(realm -> {
                                    // TV items are upserted without a prior delete, so items the
                                    // server no longer returns stay cached.
                                    realm.insertOrUpdate(response.body().getData());
                                });
                            }
                        } else {
                            Log.e(TAG, "No se pudo descargar informacion de Sonar TV: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<TVResponse> call, @NonNull Throwable t) {
                        Log.e(TAG, "No se pudo descargar informacion de Sonar TV: ", t);
                    }
                });
    }

    /**
     * The getters return the first match or null. The result is a managed object of mRealm and is
     * usable only while that instance stays open.
     */
    public static Highlight getHighlight(String id) {
        return mRealm
                .where(Highlight.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static Article getArticle(String id) {
        return mRealm
                .where(Article.class)
                .equalTo("id", id)
                .findFirst();
    }

    public static TVItem getTvItem(String id) {
        return mRealm
                .where(TVItem.class)
                .equalTo("id", id)
                .findFirst();
    }
}
