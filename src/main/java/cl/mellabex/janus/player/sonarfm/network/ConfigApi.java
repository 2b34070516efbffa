/*
 * Retrofit call for config.json, resolved against CONFIG_URL by RestClient and parsed into Config.
 */
package cl.mellabex.janus.player.sonarfm.network;

import cl.mellabex.janus.player.sonarfm.model.Config;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigApi {

    @GET("config.json")
    Call<Config> getConfig();
}
