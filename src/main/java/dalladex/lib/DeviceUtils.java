package dalladex.lib;

import android.content.Context;

/**
 * Device facts that change how the camera Wi-Fi is driven.
 */
final class DeviceUtils {
    private DeviceUtils() {}

    /**
     * From Q on, an app targeting Q can no longer switch Wi-Fi itself; setWifiEnabled only asks
     * the user, so callers request once and then poll.
     */
    static boolean isWifiToggleRestricted(Context context) {
        return SystemUtil.isTargetingQ(context);
    }
}
