package cl.mellabex.janus.player.sonarfm.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.egslava.blurredview.BlurredImageView;

/**
 * Shared configuration and small helpers for dates, times, images and animations.
 */
public class Utils {

    /**
     * Filled by ConfigDataManager once the configuration file arrives; CONFIG_URL and SNP_BASE_URL
     * are settings that point at the back end.
     */
    public static final AppConfig APP_CONFIG = new AppConfig();

    public static class AppConfig {
        public String CONFIG_URL = "http://localhost:8080/";
        public String SNP_BASE_URL = "http://localhost:8080/snp/";
        public String ADS_UNIT_ID = "/0000/sonarfm-banner";
        public String MS_BASE_URL = "http://localhost:8080/ms/";
        public String SONAR_BASE_URL = "http://localhost:8080/sonar/";
        public String STREAM_ID = "";
        public String PRODUCER_ID = "";
        public String SHARE_URL = "%s";
        public String SHARE_MOMENT = "momento/";
        public String SHARE_PODCAST = "podcast/";

        /**
         * The live HLS playlist of STREAM_ID on the streaming platform.
         */
        public String getLive() {
            return MS_BASE_URL + "live/" + STREAM_ID + ".m3u8";
        }
    }

    /**
     * Both arrays start at Sunday and must keep the same order; getDayString pairs them by index.
     */
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    private static final String[] DAY_NAMES = {"Domingo", "Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado"};

    /**
     * Calendar.SUNDAY..Calendar.SATURDAY to the day names used in Schedule.days.
     */
    public static String getDayOfWeekString(int day) {
        // Calendar.MONDAY (2) − Calendar.SUNDAY (1) = 1, giving "monday"; a value outside 1..7
        // throws ArrayIndexOutOfBoundsException.
        return DAYS[day - Calendar.SUNDAY];
    }

    /**
     * "monday" to its Spanish name; an unknown day is returned as given.
     */
    public static String getDayString(String day) {
        for (int i = 0; i < DAYS.length; i++) {
            // Case-sensitive: "Monday" is returned unchanged.
            if (DAYS[i].equals(day)) return DAY_NAMES[i];
        }
        return day;
    }

    public static class StringUtils {

        /**
         * The 'Z' is a literal, so no zone is read from the string; parse reads it as UTC.
         */
        private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        /**
         * Parses date (in pattern, UTC) and shows it as dd/MM/yyyy in the device's time zone; an
         * unreadable date gives "".
         */
        public static String formatDate(String date, String pattern) {
            return format(date, pattern, TimeZone.getDefault());
        }

        /**
         * The same, shown in the given offset in hours.
         */
        public static String formatDate(String date, String pattern, int tzOffset) {
            // e.g. −3 gives "GMT-3"; %+d always writes the sign, so 0 gives "GMT+0".
            return format(date, pattern, TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", tzOffset)));
        }

        private static String format(String date, String pattern, TimeZone timeZone) {
            Date parsed = parse(date, pattern);
            if (parsed == null) return "";
            // A new formatter per call, as SimpleDateFormat is not thread-safe.
            SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            output.setTimeZone(timeZone);
            return output.format(parsed);
        }

        public static String getYear(String isoDate) {
            return field(isoDate, "yyyy");
        }

        public static String getMonth(String isoDate) {
            return field(isoDate, "MM");
        }

        private static String field(String isoDate, String pattern) {
            Date parsed = parse(isoDate, ISO);
            if (parsed == null) return "";
            SimpleDateFormat output = new SimpleDateFormat(pattern, Locale.US);
            // Year and month are taken in UTC, so near midnight they can differ from the local
            // calendar.
            output.setTimeZone(TimeZone.getTimeZone("UTC"));
            return output.format(parsed);
        }

        private static Date parse(String date, String pattern) {
            if (date == null) return null;
            SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.US);
            // The patterns carry no zone, so input is read as UTC.
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return input.parse(date);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * H:MM:SS, or MM:SS under an hour.
         */
        public static String millisecondsToTime(long milliseconds) {
            // Negative input shows as zero; 3,725,000 ms gives "1:02:05", 125,000 ms gives
            // "02:05".
            long seconds = Math.max(0, milliseconds / 1000);
            long hours = seconds / 3600;
            if (hours > 0) {
                return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
            }
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        }

        /**
         * Milliseconds since midnight as HH:mm.
         */
        public static String millisecondsToTimeWithoutSeconds(long milliseconds) {
            long minutes = milliseconds / 60000;
            // No time zone is applied; 37,800,000 ms is 630 min, "10:30", and hours wrap at 24, so
            // 86,400,000 gives "00:00".
            return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
        }
    }

    public static class PlayerUtils {

        public static int getSecondFrom(int hour, int minute, int second) {
            // e.g. 10:30:15 gives 37815.
            return hour * 3600 + minute * 60 + second;
        }

        /**
         * Seconds since startSecond, now, in the given offset in hours; a slot that began before
         * midnight counts on from the day before.
         */
        public static int getLiveProgress(int startSecond, int tzOffset) {
            // A fixed offset in whole hours; no daylight-saving rules apply.
            Calendar now = Calendar.getInstance(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", tzOffset)));
            int current = getSecondFrom(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
            int progress = current - startSecond;
            // Start 23:00 (82800), now 01:00 (3600): −79200 + 86400 = 7200; right only for slots
            // shorter than a day.
            return progress < 0 ? progress + 24 * 3600 : progress;
        }
    }

    public static class ImageUtils {

        public static void loadImage(Context context, String url, ImageView view) {
            Glide.with(context).load(url).into(view);
        }

        public static void loadBlurredImage(Context context, String url, BlurredImageView view) {
            Glide.with(context).load(url).into(view);
        }
    }

    public static class AnimationUtils {

        /**
         * A short bounce from 70 % to full size around the view's centre.
         */
        public static ScaleAnimation createFavoriteButtonAnimation() {
            // Pivot 0.5 of the view's own size on each axis, i.e. its centre.
            ScaleAnimation animation = new ScaleAnimation(0.7f, 1.0f, 0.7f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(500);
            animation.setInterpolator(new BounceInterpolator());
            return animation;
        }
    }
}
