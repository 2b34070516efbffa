/*
 * Downloads the station's program schedule, stores it in Realm and answers which show is on air
 * now. downloadSchedules fetches asynchronously; on success saveSchedules converts each entry into
 * a Schedule, adds a fixed set of music blocks and replaces every stored Schedule in one
 * transaction before the Listener is told. The query methods read that stored data through a
 * static Realm that init must open before use and destroy closes. getActualLiveShow either queries
 * stored rows by the device's day and time or scans a given list in each show's own time zone.
 */
package cl.mellabex.janus.player.sonarfm.data;

import android.util.Log;

import cl.mellabex.janus.player.sonarfm.model.media_stream.Host;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Image;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.network.RestClient;
import cl.mellabex.janus.player.sonarfm.network.responses.ScheduleResponse;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleDataManager {

    private static final String TAG = ScheduleDataManager.class.getSimpleName();

    /**
     * Shared by every method, including the network callback that saves results, so it must be
     * open when a download's response arrives.
     */
    private static Realm mRealm;

    public static void init() {
        if (mRealm == null || mRealm.isClosed()) {
            mRealm = Realm.getDefaultInstance();
        }
    }

    public static void destroy() {
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
    }

    public static void downloadSchedules(final Listener listener) {
        RestClient.getMediaStreamAPI()
                .getSchedule(Utils.APP_CONFIG.STREAM_ID)
                .enqueue(new Callback<ScheduleResponse>() {
                    @Override
                    public void onResponse(Call<ScheduleResponse> call,
                                           Response<ScheduleResponse> response) {
                        // A successful response with no body also ends here; the inner branch logs
                        // "body null" whenever the body is missing, so the status code is logged
                        // only for an error status that still carries a body.
                        if (!response.isSuccessful() || response.body() == null) {
                            if (response.body() == null) {
                                Log.e(TAG, "onResponse: body null");
                            } else {
                                Log.e(TAG, "onResponse: code" + response.code());
                            }

                            listener.onFailure();

                            return;
                        }

                        //Fresh update: old data is removed in the transaction that saves the new
                        saveSchedules(response.body().getData());

                        listener.onSuccess();
                    }

                    @Override
                    public void onFailure(Call<ScheduleResponse> call, Throwable t) {
                        Log.e(TAG, "onFailure: ", t);

                        listener.onFailure();
                    }
                });
    }

    /**
     * Ordered by start hour only; start minute plays no part in the sort.
     */
    public static RealmResults<Schedule> getScheduleList() {
        return mRealm.where(Schedule.class).sort("startHour").findAll();
    }

    public static RealmResults<Schedule> getScheduleList(final String dayOfWeek) {
        // Matches the day name as a substring of the comma-separated days field, e.g. "monday"
        // matches "monday,tuesday,wednesday,thursday,friday".
        return mRealm.where(Schedule.class).contains("days", dayOfWeek).sort("startHour").findAll();
    }

    /**
     * Returns unmanaged copies that stay readable after the Realm closes and do not follow later
     * writes.
     */
    public static List<Schedule> getMemoryCopyOf(final RealmResults<Schedule> contents) {
        return mRealm.copyFromRealm(contents);
    }

    /**
     * Excludes every row named Música, which covers all blocks from createDefaultShows, leaving
     * only the named programs.
     */
    public static RealmResults<Schedule> getScheduleListForPrograms() {
        return mRealm.where(Schedule.class).notEqualTo("name", "M\u00fasica").findAll();
    }

    private static void saveSchedules(final List<ScheduleResponse.Data> data) {
        // A null data list returns before writing anything, so the stored schedules stay.
        if (data == null) return;

        final List<Schedule> schedules = new ArrayList<>();

        for (final ScheduleResponse.Data schedule : data) {
            // Server entries starting at hour 21 are dropped; the default list adds its own
            // weekday 21:00 block of 10800 seconds.
            if (schedule.getRecurrency().getStartHour() == 21) {
                 continue;
            }

            final Schedule scheduleItem = new Schedule();

            scheduleItem.setId(schedule.getId());
            scheduleItem.setDays(schedule.getRecurrency().getDays());
            scheduleItem.setTimeZoneOffset(schedule.getRecurrency().getTzOffset());
            scheduleItem.setStartHour(schedule.getRecurrency().getStartHour());
            scheduleItem.setStartMinute(schedule.getRecurrency().getStartMinute());
            scheduleItem.setDuration(schedule.getRecurrency().getDuration());

            scheduleItem.setName(schedule.getName());

            // Without show info the item gets no show id, description or image URL and is stored
            // with only its recurrence fields and name.
            if (schedule.getShowInfo() != null && schedule.getShowInfo().getShowId() != null) {
                scheduleItem.setShowId(schedule.getShowInfo().getShowId().getId());

                final StringBuilder description = new StringBuilder();

                description.append("Conduce: ");

                if (schedule.getShowInfo().getShowId().getHosts() != null &&
                        !schedule.getShowInfo().getShowId().getHosts().isEmpty()) {
                    final List<Host> hosts = schedule.getShowInfo().getShowId().getHosts();
                    // Host names are joined in Spanish: one host gives "Conduce: A", two give
                    // "Conduce: A y B". A null or empty host list leaves just "Conduce: ".
                    if (hosts.size() == 1) {
                        description.append(hosts.get(0).getName());
                    } else if (hosts.size() == 2) {
                        description.append(hosts.get(0).getName())
                                .append(" y ")
                                .append(hosts.get(1).getName());
                    } else {
                        // For three or more, each name after the first is preceded by ", " except
                        // the last, which gets " y ", so A, B, C becomes "Conduce: A, B y C".
                        for (int i = 0; i < hosts.size(); i++) {
                            final Host host = hosts.get(i);

                            if (i > 0) {
                                if (i == hosts.size() - 1) {
                                    description.append(" y ");
                                } else {
                                    description.append(", ");
                                }
                            }

                            description.append(host.getName());
                        }
                    }
                }

                scheduleItem.setDescription(description.toString());

                List<Image> images = schedule.getShowInfo().getShowId().getImages();
                // Uses the last image of the show, or "#" as the default shows do when it has none.
                scheduleItem.setImageURL(images == null || images.isEmpty() ? "#" : images.get(images.size() - 1).getPath());
            }

            schedules.add(scheduleItem);
        }

        // The default music blocks join the server entries, so they are deleted and rewritten on
        // every successful download.
        schedules.addAll(createDefaultShows());

        // Deleting and inserting inside one transaction means readers never see an empty table; if
        // the transaction throws, Realm cancels it and the previous schedules remain.
        mRealm.executeTransaction(realm -> {
            realm.delete(Schedule.class);
            realm.insertOrUpdate(schedules);
        });
    }

    /**
     * Builds five fixed Música blocks at offset -4: on weekdays, 13:00 for 3600 s (one hour),
     * 00:00 for 25200 s (seven hours) and 21:00 for 10800 s (three hours); on weekends, 13:00 for
     * 39600 s (eleven hours) and 00:00 for 43200 s (twelve hours).
     */
    private static List<Schedule> createDefaultShows() {
        final List<Schedule> schedules = new ArrayList<>();

        final Schedule schedule = new Schedule();

        schedule.setId("1");
        schedule.setDays("monday,tuesday,wednesday,thursday,friday");
        schedule.setDescription("");
        schedule.setDuration(3600);
        schedule.setName("Música");
        schedule.setStartHour(13);
        schedule.setStartMinute(0);
        schedule.setTimeZoneOffset(-4);
        schedule.setImageURL("#");

        schedules.add(schedule);

        final Schedule schedule2 = new Schedule();

        schedule2.setId("2");
        schedule2.setDays("monday,tuesday,wednesday,thursday,friday");
        schedule2.setDescription("");
        schedule2.setDuration(25200);
        schedule2.setName("Música");
        schedule2.setStartHour(0);
        schedule2.setStartMinute(0);
        schedule2.setTimeZoneOffset(-4);
        schedule2.setImageURL("#");

        schedules.add(schedule2);

        final Schedule schedule3 = new Schedule();

        schedule3.setId("3");
        schedule3.setDays("monday,tuesday,wednesday,thursday,friday");
        schedule3.setDescription("");
        schedule3.setDuration(10800);
        schedule3.setName("Música");
        schedule3.setStartHour(21);
        schedule3.setStartMinute(0);
        schedule3.setTimeZoneOffset(-4);
        schedule3.setImageURL("#");

        schedules.add(schedule3);

        final Schedule schedule5 = new Schedule();

        schedule5.setId("5");
        schedule5.setDays("saturday,sunday");
        schedule5.setDescription("");
        schedule5.setDuration(39600);
        schedule5.setName("Música");
        schedule5.setStartHour(13);
        schedule5.setStartMinute(0);
        schedule5.setTimeZoneOffset(-4);
        schedule5.setImageURL("#");

        schedules.add(schedule5);

        final Schedule schedule6 = new Schedule();

        schedule6.setId("6");
        schedule6.setDays("saturday,sunday");
        schedule6.setDescription("");
        schedule6.setDuration(43200);
        schedule6.setName("Música");
        schedule6.setStartHour(0);
        schedule6.setStartMinute(0);
        schedule6.setTimeZoneOffset(-4);
        schedule6.setImageURL("#");

        schedules.add(schedule6);

        return schedules;
    }


    /**
     * Uses the device's default time zone with seconds fixed at 0, then returns the first of
     * today's shows, in start-hour order, that starts at or before now and ends after now; returns
     * null when none covers the current time.
     */
    public static Schedule getActualLiveShow() {
        final Calendar calendar = Calendar.getInstance();
        final int day = calendar.get(Calendar.DAY_OF_WEEK);
        final String dayString = Utils.getDayOfWeekString(day);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        final int currentTime = Utils.PlayerUtils.getSecondFrom(hour, minute, 0);

        final RealmResults<Schedule> scheduleList = ScheduleDataManager.getScheduleList(dayString);

        for (Schedule liveShow : scheduleList) {
            final int endTime = liveShow.getEndTimeSeconds();

            if (currentTime >= liveShow.getStartTimeSecond() && currentTime < endTime) {
                return liveShow;
            }
        }

        return null;
    }


    /**
     * Unlike the overload above, this one reads the time in each show's own offset and never
     * returns null.
     */
    public static Schedule getActualLiveShow(final List<Schedule> scheduleList) {
        final Calendar calendar = Calendar.getInstance();

        for (Schedule liveShow : scheduleList) {
            // An offset of -4 builds the ID "GMT-4", so the day, hour, minute and second below are
            // read as they are in that zone; the shared calendar recomputes its fields after each
            // setTimeZone.
            TimeZone timeZone =
                    TimeZone.getTimeZone("GMT" + liveShow.getTimeZoneOffset());
            calendar.setTimeZone(timeZone);

            final int day = calendar.get(Calendar.DAY_OF_WEEK);
            final String dayString = Utils.getDayOfWeekString(day);

            // The day name is matched as a substring of the comma-separated list, so a show is
            // skipped when it does not run on that zone's current day.
            if (!liveShow.getDays().contains(dayString)) {
                continue;
            }

            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            final int second = calendar.get(Calendar.SECOND);

            final int currentTime = Utils.PlayerUtils.getSecondFrom(hour, minute, second);

            final int endTime = liveShow.getEndTimeSeconds();

            if (currentTime >= liveShow.getStartTimeSecond() && currentTime < endTime) {
                return liveShow;
            }
        }

        // No show covers now, so a placeholder Música schedule is returned with id -1, zero
        // duration and today's day from the default time zone; its start minute, offset and image
        // URL are left unset.
        final Schedule liveShow = new Schedule();

        liveShow.setId("-1");
        liveShow.setName("Música");
        liveShow.setDays(Utils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
        liveShow.setDescription("");
        liveShow.setDuration(0);
        liveShow.setStartHour(0);

        return liveShow;
    }

    /**
     * Called from the download callback: onSuccess after the schedules are saved, onFailure for an
     * error status, a null body or a network failure.
     */
    public interface Listener {
        void onSuccess();

        void onFailure();
    }
}
