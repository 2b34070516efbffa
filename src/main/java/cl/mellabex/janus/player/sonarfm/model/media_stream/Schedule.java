/*
 * Stores one recurring live-stream slot as a Realm entity and turns its start, given as hour and
 * minute in the slot's own UTC offset, into times the app can compare and query with. The two
 * second counters give the slot as seconds from its local midnight. getAfter and getBefore build
 * this day's start and end instants through todayStart and format them with toIso. The setters let
 * a slot be filled field by field before it is stored.
 */
package cl.mellabex.janus.player.sonarfm.model.media_stream;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A weekly slot of the live stream. days is a comma-separated list ("monday,tuesday"), the start
 * is given in the slot's own offset (timeZoneOffset, hours) and duration is in seconds.
 */
public class Schedule extends RealmObject {

    /**
     * Realm primary key, so no two stored slots share an id.
     */
    @PrimaryKey
    private String id;

    private String name;

    private String days;

    private String description;

    private String showId;

    private String imageURL;

    private int startHour;

    private int startMinute;

    private int duration;

    private int timeZoneOffset;

    public Schedule() { }

    public int getStartTimeSecond() {
        // Seconds since the slot's local midnight; 20:30 gives 20*3600 + 30*60 = 73800.
        return startHour * 3600 + startMinute * 60;
    }

    public int getEndTimeSeconds() {
        // Not wrapped at 86400: a 23:00 slot lasting 7200 s gives 82800 + 7200 = 90000.
        return getStartTimeSecond() + duration;
    }

    /**
     * Today's start of the slot, in its own offset, as an ISO UTC string.
     */
    public String getAfter() {
        return toIso(todayStart().getTimeInMillis());
    }

    /**
     * Today's end of the slot, as an ISO UTC string.
     */
    public String getBefore() {
        // The long literal keeps the duration in milliseconds from overflowing int on long slots.
        return toIso(todayStart().getTimeInMillis() + duration * 1000L);
    }

    /**
     * Works on the calendar date in the slot's offset. With offset -3 at 01:00 UTC, adding -3 h
     * gives 22:00 of the previous day, and setting 20:00 keeps that day. Subtracting -3 h then
     * yields 23:00 UTC of that previous day.
     */
    private Calendar todayStart() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.add(Calendar.HOUR_OF_DAY, timeZoneOffset);
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, -timeZoneOffset);
        return calendar;
    }

    private static String toIso(long millis) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }
}
