/*
 * Body of SNPApi.login; Gson sends the fields as the JSON keys email and password.
 */
package cl.mellabex.janus.player.sonarfm.network.request;

public class LoginRequest {

    private String email;
    private String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
