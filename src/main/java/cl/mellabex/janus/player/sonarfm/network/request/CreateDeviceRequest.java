/*
 * Gson serializes the three fields as the JSON keys token, uuid and username for
 * SNPApi.createDevice.
 */
package cl.mellabex.janus.player.sonarfm.network.request;

public class CreateDeviceRequest {

    private String token;
    private String uuid;
    private String username;

    public CreateDeviceRequest(String token, String uuid, String username) {
        this.token = token;
        this.uuid = uuid;
        this.username = username;
    }
}
