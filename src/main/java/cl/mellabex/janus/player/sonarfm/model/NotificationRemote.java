/*
 * The notification field holds JSON text rather than an object. getNotification parses that text
 * with Gson on each call into a Notification whose extra part carries a url and stats string.
 */
package cl.mellabex.janus.player.sonarfm.model;

import com.google.gson.Gson;

public class NotificationRemote {

    private String notification;

    /**
     * Builds a new Gson and a new Notification on every call, so changes to the returned object
     * are not kept. A null notification string yields null.
     */
    public Notification getNotification() {
        Gson gson = new Gson();
        return gson.fromJson(notification, Notification.class);
    }

    public class Notification {

        private String title;
        private String message;

        private Extra extra;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public Extra getExtra() {
            return extra;
        }
    }

    public class Extra {

        private String url;
        private String stats;

        public String getUrl() {
            return url;
        }

        public String getStats() {
            return stats;
        }
    }


}
