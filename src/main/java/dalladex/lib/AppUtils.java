package dalladex.lib;

import android.content.Context;
import android.os.PowerManager;

// Thin facade over SystemUtil for the upload and database classes.
final class AppUtils {
    private AppUtils() {
    }

    static long getAdjustedTime() {
        return SystemUtil.getAdjustedTime();
    }

    static String randomAlphanumeric(int length) {
        return SystemUtil.randomAlphanumeric(length);
    }

    static boolean isNullOrEmpty(String str) {
        return SystemUtil.isNullOrEmpty(str);
    }

    static String getExternalDir(Context context) {
        return SystemUtil.getExternalDir(context);
    }

    static String truncate(String value) {
        return SystemUtil.truncate(value);
    }

    static String toJsonArray(String data) {
        return SystemUtil.toJsonArray(data);
    }

    static boolean isLollipop() {
        return SystemUtil.isLollipop();
    }

    static String getStackTrace(Throwable e) {
        return SystemUtil.getStackTrace(e);
    }

    static void requireNonNull(Object object, String message) {
        SystemUtil.requireNonNull(object, message);
    }

    static String getDeviceId(Context context) {
        return SystemUtil.getDeviceId(context);
    }

    static PowerManager.WakeLock acquireWakeLock(Context context, String tag) {
        return SystemUtil.acquireWakeLock(context, tag);
    }

    static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        SystemUtil.releaseWakeLock(wakeLock);
    }
}
