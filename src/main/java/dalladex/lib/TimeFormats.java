/*
 * Converts between epoch milliseconds and text using two shared GMT formats: an ISO-style one with
 * a literal Z and an underscore-separated compact one. It also formats in the local zone on each
 * call and converts small durations. All formatting methods are synchronized, which guards the
 * shared SimpleDateFormat instances because that class is not thread-safe.
 */
package dalladex.lib;

import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class TimeFormats {

    private static SimpleDateFormat isoDateFormat;
    private static SimpleDateFormat compactDateFormat;

    static {
        isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        compactDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US);
        compactDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static synchronized long parseIsoTime(String isoTime) throws ParseException {
        // Only the leading text that matches the pattern is parsed and any trailing text is
        // ignored; text that does not match throws ParseException.
        return isoDateFormat.parse(isoTime).getTime();
    }

    /**
     * Text after the milliseconds, such as a file extension, does not stop the parse.
     */
    static synchronized long parseCompactTime(String zipName) throws ParseException {
        return compactDateFormat.parse(zipName).getTime();
    }

    /**
     * Uses adjusted time, unlike nowTimeOfDay.
     */
    static synchronized String nowIso() {
        return isoDateFormat.format(new Date(SystemUtil.getAdjustedTime()));
    }

    static synchronized String formatIso(long time) {
        return isoDateFormat.format(time);
    }

    static synchronized String nowCompact() {
        return compactDateFormat.format(new Date(SystemUtil.getAdjustedTime()));
    }

    static synchronized String nowTimeOfDay() {
        // Uses the device's default zone and the system clock rather than GMT and adjusted time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss-SSS", Locale.US);
        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }

    static synchronized String formatDateTime(long epochMillis) {

        // Formats in the default zone, unlike formatIso.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US);
        Date date = new Date(epochMillis);
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(date);
        return dt.format(currentTime.getTime());
    }

    static double elapsedMillisSince(long nanoStartTime) {
        // E.g. a start 2,500,000 ns ago gives 2.5.
        return ((double) SystemClock.elapsedRealtimeNanos() - nanoStartTime) / 1000000.0;
    }

    static int millisToMinutes(int millis) {
        // Integer division truncates: 119,999 gives 1.
        return millis / (1000 * 60);
    }

    static int minutesToMillis(int minutes) {
        // Overflows int above 35,791 minutes.
        return minutes * 1000 * 60;
    }

}
