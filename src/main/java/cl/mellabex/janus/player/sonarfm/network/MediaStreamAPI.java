package cl.mellabex.janus.player.sonarfm.network;

import cl.mellabex.janus.player.sonarfm.network.responses.ScheduleResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.ShowsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The streaming platform's API: shows, their episodes and the live schedule.
 */
public interface MediaStreamAPI {

    /**
     * producerId is sent as the "producer" query parameter; the answer is a list under "data".
     */
    @GET("show")
    Call<ShowsResponse> getShows(@Query("producer") String producerId);

    /**
     * Answers the same list shape as getShows, even for a single id.
     */
    @GET("show/{id}")
    Call<ShowsResponse> getShowsById(@Path("id") String id);

    /**
     * The show with only the episodes recorded in [from, to), ISO dates.
     */
    @GET("episodes")
    Call<ShowsResponse> getEpisode(@Query("from") String from, @Query("to") String to, @Query("show") String showId);

    /**
     * streamId fills the path; entries come back as ScheduleResponse.Data.
     */
    @GET("schedule/{id}")
    Call<ScheduleResponse> getSchedule(@Path("id") String streamId);
}
