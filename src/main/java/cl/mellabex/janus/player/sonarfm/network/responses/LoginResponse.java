/*
 * Gson target of SNPApi.login: the JSON's data object nests customer and session, and each getter
 * returns null when its key is absent.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Customer;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Session;

public class LoginResponse {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private Customer customer;
        private Session session;

        public Customer getCustomer() {
            return customer;
        }

        public Session getSession() {
            return session;
        }
    }
}
