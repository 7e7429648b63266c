/*
 * Joins camera SSIDs into one alternation regex and collects connection options, checking ranges
 * as each value is set. build() produces CameraParams and refuses to run until at least one SSID
 * has been added.
 */
package dalladex.lib;

public class CameraParamsBuilder {
    private String ssidRegex = "";
    private int connectionMode = 0;
    private long timeout = 300000L;
    private boolean disableAllWifi;
    private boolean connectOnlyToLastConnectedCamera = false;
    private boolean wildcardSsid;
    private boolean skipScanningFlag = false;

    public CameraParamsBuilder setConnectionMode(int mode) {
        // Values 0 through 4 are accepted, and anything else throws before the field changes.
        if (mode < 0 || mode > 4) {
            throw new RuntimeException("connectionMode is out of range, should be between [0,4]");
        }
        connectionMode = mode;
        return this;
    }

    public CameraParamsBuilder setConnectOnlyToLastConnectedCamera(boolean flag) {
        connectOnlyToLastConnectedCamera = flag;
        return this;
    }

    // At least one SSID has to be added before build() is called
    public CameraParamsBuilder addCameraSSID(String cameraSsid, boolean isPattern) {
        if (cameraSsid == null || cameraSsid.length() == 0) {
            throw new RuntimeException("wifiCameraName cannot be null or of size zero");
        }
        // Each SSID after the first is joined with '|'. For example, addCameraSSID("cam", true)
        // followed by ("dash", false) gives cam[a-zA-Z0-9_]*|dash.
        if (ssidRegex.length() > 0) {
            ssidRegex += "|";
        }
        ssidRegex += cameraSsid;
        if (isPattern) {
            ssidRegex += "[a-zA-Z0-9_]*";
        }
        // Each call overwrites this flag, so only the last SSID added decides whether the result
        // counts as a wildcard, and the example above ends with false.
        wildcardSsid = isPattern;
        return this;
    }

    public CameraParamsBuilder skipScanning(boolean skipScanningFlag) {
        this.skipScanningFlag = skipScanningFlag;
        return this;
    }

    public CameraParamsBuilder setTimeout(int seconds) {
        if (seconds < 0) {
            // A negative value means no practical limit.
            timeout = Integer.MAX_VALUE;
        } else {
            // Seconds become milliseconds with a 90 s floor, so 30 gives 90000 and 120 gives
            // 120000.
            timeout = Math.max(90000, 1000 * seconds);
        }
        return this;
    }

    public CameraParamsBuilder setDisableAllWifi(boolean disableAllWifi) {
        this.disableAllWifi = disableAllWifi;
        return this;
    }

    public CameraParams build() {
        if (ssidRegex.length() == 0) {
            throw new RuntimeException("CameraParams doesn't have any SSID, call addCameraSSID(String," +
                    "boolean)");
        }
        if (!wildcardSsid) {
            // Scanning is needed only if we have a wildcard
            skipScanningFlag = false;
        }
        // wildcardSsid goes in as the soft argument, and connectOnlyToLastConnectedCamera goes in
        // as stickToOneCamera.
        return new CameraParams(ssidRegex, connectionMode, "78932100", timeout, disableAllWifi,
                connectOnlyToLastConnectedCamera, wildcardSsid, skipScanningFlag);
    }
}
