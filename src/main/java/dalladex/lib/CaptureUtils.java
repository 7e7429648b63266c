/*
 * Static helpers for capture setup: turning wifi on or off with an event report when enabling
 * fails, mapping resolution codes 0 to 2 to and from sizes and strings, and deciding from trip
 * state and stored prefs whether recording may run. The methods share no state and can be called
 * in any order.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiManager;

final class CaptureUtils {

    /**
     * Reports a wifi state change event when enabling the wifi fails.
     *
     * @param context
     * @param wifiManager
     */
    static void setWifiEnabled(Context context, WifiManager wifiManager, boolean val) {
        // An event is only reported when the platform call returns false, the app targets Q and
        // enabling was requested; a failed disable reports nothing.
        if (!wifiManager.setWifiEnabled(val)) {
            if (SystemUtil.isTargetingQ(context) && val) {
                EventReporter.reportEvent(new Callback.WifiStateChangeEvent(true));
            }
        }
    }

    /**
     * Codes 0, 1 and 2 map to rising sizes, and any other code falls back to 640x360, the same as
     * code 1.
     */
    static IntPair resolutionSize(@LMConstants.Resolution int a) {
        if (a == 0) {
            return new IntPair(320, 180);
        } else if (a == 1) {
            return new IntPair(640, 360);
        } else if (a == 2) {
            return new IntPair(1280, 720);
        } else {
            return new IntPair(640, 360);
        }
    }

    static int[] resolutionDimensions(@LMConstants.Resolution int a) {
        if (a == 0) {
            return new int[]{320, 180};
        } else if (a == 1) {
            return new int[]{640, 360};
        } else if (a == 2) {
            return new int[]{1280, 720};
        } else {
            return new int[]{640, 360};
        }
    }

    @LMConstants.Resolution
    static int parseResolution(String res) {
        if (res != null) {
            if (res.equals("1280x720")) {
                return 2;
            } else if (res.equals("640x360")) {
                return 1;
            } else if (res.equals("320x180")) {
                return 0;
            }
        }
        // Null or any other string, such as "1920x1080", yields code 1.
        return 1;
    }

    static boolean canRecordDuringTrip(Context context) {
        boolean tripRunning = TripStatus.getInstance().isTripRunning();
        boolean canRecord = true;
        // With no trip running, recording is allowed; during a trip both prefs are read and the
        // device must be codec-capable with generation not disabled.
        if (tripRunning) {
            boolean videoGenDisabled = PrefsStore.getBoolean(context, "DISABLE_VIDEO_GEN_DURING_TRIP");
            canRecord = PrefsStore.getBoolean(context, "media_codec_capable") & !videoGenDisabled;
        }
        return canRecord;
    }
}
