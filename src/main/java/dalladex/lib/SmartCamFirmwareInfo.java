/*
 * Immutable holder for a smartcam firmware version string.
 */
package dalladex.lib;

public class SmartCamFirmwareInfo {

    private String version;

    SmartCamFirmwareInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
