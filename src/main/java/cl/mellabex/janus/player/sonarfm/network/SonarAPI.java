/*
 * Built by RestClient on SONAR_BASE_URL: three GETs without parameters, each parsed into a
 * response class whose getData returns the list.
 */
package cl.mellabex.janus.player.sonarfm.network;

import cl.mellabex.janus.player.sonarfm.network.responses.HighlightResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.TVResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.TopicsResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The news site's API.
 */
public interface SonarAPI {

    @GET("highlights")
    Call<HighlightResponse> getHighlights();

    @GET("topics")
    Call<TopicsResponse> getTopics();

    @GET("tv")
    Call<TVResponse> getTVList();
}
