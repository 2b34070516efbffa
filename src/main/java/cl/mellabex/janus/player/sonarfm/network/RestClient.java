package cl.mellabex.janus.player.sonarfm.network;

import cl.mellabex.janus.player.sonarfm.util.Utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit interfaces of the four back ends. The base urls are read on each call,
 * because the configuration that holds most of them arrives after start.
 */
public class RestClient {

    public static ConfigApi getConfigApi() {
        return create(Utils.APP_CONFIG.CONFIG_URL, ConfigApi.class);
    }

    public static SonarAPI getSonarAPI() {
        return create(Utils.APP_CONFIG.SONAR_BASE_URL, SonarAPI.class);
    }

    public static MediaStreamAPI getMediaStreamAPI() {
        return create(Utils.APP_CONFIG.MS_BASE_URL, MediaStreamAPI.class);
    }

    public static SNPApi getSNPApi() {
        return create(Utils.APP_CONFIG.SNP_BASE_URL, SNPApi.class);
    }

    /**
     * A new Retrofit per call, so a base url changed by the configuration takes effect. Retrofit
     * rejects a base url that does not end in "/", and the relative paths of the interfaces
     * resolve against it.
     */
    private static <T> T create(String baseUrl, Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
