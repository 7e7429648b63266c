/*
 * Reads the SSID of the current Wi-Fi connection and keeps a static status code that getState maps
 * to 1 through 4. fetchSsid resets the status, reads the SSID, and sets status 7 when the SSID
 * without quotes matches cameraParams.regex; getSsid only reads. readSsid returns an SSID only
 * while Wi-Fi is enabled and the supplicant state maps to connected or obtaining an IP address.
 */
package dalladex.lib;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class WifiSsidReader {
    private Context context = null;
    /**
     * Static, so it is shared by every instance. It is reset on construction, by resetState and at
     * the start of fetchSsid.
     */
    private static byte lastState = 0;

    private int corePoolSize = 3;
    private int maxPoolSize = 4;
    private int keepAliveSeconds = 10;

    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maxPoolSize);
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
            corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, workQueue
    );
    private CameraParams cameraParams;

    WifiSsidReader(Context context, CameraParams cameraParams) {
        this.context = context;
        this.cameraParams = cameraParams;
        lastState = 0;
    }

    static void resetState() {
        lastState = 0;
    }

    static String getSsid(Context context) {
        String ssid = readSsid(context.getApplicationContext());
        // A missing SSID becomes the literal string "null".
        if (ssid == null) ssid = "null";
        return ssid;
    }

    final String fetchSsid() {
        lastState = 0;
        String ssid = readSsid(context.getApplicationContext());
        if (ssid == null) ssid = "null";
        else {
            // getSSID can wrap the name in double quotes, so they are stripped before matching the
            // regex.
            final String no_quotes = ssid.replace("\"", "");
            if (no_quotes.matches(cameraParams.regex)) lastState = 7; // SSID matches the camera network
        }
        return ssid;
    }

    static int getState() {
        // Maps lastState as follows: 7 gives 1, -1 gives 2, other positive values give 3, and 0 or
        // other negatives give 4. This class assigns only 0 and 7.
        int state = 4;
        if (lastState == 7)
            return 1;
        else if (lastState == -1)
            return 2;
        else if (lastState > 0)
            return 3;
        return state;
    }

    private static String readSsid(Context context) {
        String ssid = null;
        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo connectionInfo = mWifiManager.getConnectionInfo();
            if (connectionInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                    ssid = connectionInfo.getSSID();
            }
        }
        return ssid;
    }
}
