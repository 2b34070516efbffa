/*
 * Built by RestClient on SNP_BASE_URL. Each method POSTs its request object as a Gson JSON body,
 * and nothing is sent until the returned Call is executed or enqueued.
 */
package cl.mellabex.janus.player.sonarfm.network;

import cl.mellabex.janus.player.sonarfm.network.request.CreateDeviceRequest;
import cl.mellabex.janus.player.sonarfm.network.request.LoginRequest;
import cl.mellabex.janus.player.sonarfm.network.responses.CreateDeviceResponse;
import cl.mellabex.janus.player.sonarfm.network.responses.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The account API: sign-in and push device registration.
 */
public interface SNPApi {

    @POST("login")
    Call<LoginResponse> login(@Body LoginRequest request);

    @POST("device")
    Call<CreateDeviceResponse> createDevice(@Body CreateDeviceRequest request);
}
