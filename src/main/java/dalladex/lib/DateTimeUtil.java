package dalladex.lib;

final class DateTimeUtil {
    private DateTimeUtil() {
    }

    static String formatDateTime(long epochMillis) {
        return TimeFormats.formatDateTime(epochMillis);
    }
}
