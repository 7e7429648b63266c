package dalladex.lib;

import java.text.ParseException;

// The database migrations' and upload payloads' name for the TimeFormats conversions.
final class TimeFormatter {
    private TimeFormatter() {
    }

    static long parseIsoTime(String isoTime) throws ParseException {
        return TimeFormats.parseIsoTime(isoTime);
    }

    static String formatIso(long time) {
        return TimeFormats.formatIso(time);
    }

    static int millisToMinutes(int millis) {
        return TimeFormats.millisToMinutes(millis);
    }
}
