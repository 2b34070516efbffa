/*
 * Fetches the remote configuration and copies its fields into the global Utils.APP_CONFIG, then
 * notifies the listener. The listener runs after a success, an HTTP error or a network failure
 * alike, so callers can always continue. When the download does not succeed, APP_CONFIG keeps the
 * values it already had. BaseFragment reads ADS_UNIT_ID from here, so ads set up after this
 * callback use the downloaded unit id.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.util.Log;

import androidx.annotation.NonNull;

import cl.mellabex.janus.player.sonarfm.model.Config;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigDataManager {

    public static final String TAG = ConfigDataManager.class.getSimpleName();

    private static Realm mRealm;


    public static void downloadConfig(ConfigChangeListener listener) {
        RestClient.getConfigApi().getConfig()
                .enqueue(new Callback<Config>() {
                    @Override
                    public void onResponse(@NonNull Call<Config> call, @NonNull Response<Config> response) {

                        if (response.isSuccessful() && response.body() != null) {

                            Config config = response.body();
                            // The config's DFP tag is used as the ad unit id for banners.
                            Utils.APP_CONFIG.ADS_UNIT_ID = config.getTagDFP();
                            Utils.APP_CONFIG.MS_BASE_URL = config.getMsBaseUrl();
                            Utils.APP_CONFIG.SONAR_BASE_URL = config.getSonarBaseUrl();
                            Utils.APP_CONFIG.STREAM_ID = config.getStreamId();
                            Utils.APP_CONFIG.SHARE_URL = config.getShareUrl();
                            Utils.APP_CONFIG.PRODUCER_ID = config.getProducerId();

                        } else {
                            Log.e(TAG, "No se pudo descargar la configuracion " + response.code());
                        }

                        // This call sits outside the success branch, so the listener is notified
                        // even after an HTTP error.
                        if (listener != null) listener.onConfigChanged();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Config> call, @NonNull Throwable t) {
                        Log.e(TAG, "No se pudo descargar archivo de configuracion", t);

                        if (listener != null) listener.onConfigChanged();
                    }
                });
    }

    /**
     * The callback takes no arguments, so implementations read the new values from
     * Utils.APP_CONFIG.
     */
    public interface ConfigChangeListener {
        void onConfigChanged();
    }
}
