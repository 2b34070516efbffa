/*
 * Gson target of MediaStreamAPI.getSchedule. The top-level data list holds one Data per schedule
 * entry, and each Data nests a Recurrency with the weekly timing and a ShowInfo wrapping the show.
 * @SerializedName maps _id and the snake_case keys to the Java fields; fields without the
 * annotation match their JSON key by name.
 */
package cl.mellabex.janus.player.sonarfm.network.responses;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Schedule entries of one stream; days is a comma-separated string, tz_offset in hours and
 * duration in seconds.
 */
public class ScheduleResponse {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        @SerializedName("_id")
        private String id;
        private String name;
        private Recurrency recurrency;
        @SerializedName("show_info")
        private ShowInfo showInfo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Recurrency getRecurrency() {
            return recurrency;
        }

        public ShowInfo getShowInfo() {
            return showInfo;
        }
    }

    public static class Recurrency {

        private String days;
        /**
         * Hours, the same unit as Schedule.timeZoneOffset.
         */
        @SerializedName("tz_offset")
        private int tzOffset;
        @SerializedName("start_hour")
        private int startHour;
        @SerializedName("start_minute")
        private int startMinute;
        private int duration;

        public String getDays() {
            return days;
        }

        public int getTzOffset() {
            return tzOffset;
        }

        public int getStartHour() {
            return startHour;
        }

        public int getStartMinute() {
            return startMinute;
        }

        public int getDuration() {
            return duration;
        }
    }

    public static class ShowInfo {

        /**
         * show_id carries a whole Show object, not an id string, so Gson parses it with Show's own
         * mappings, such as _id.
         */
        @SerializedName("show_id")
        private Show showId;

        public Show getShowId() {
            return showId;
        }
    }
}
