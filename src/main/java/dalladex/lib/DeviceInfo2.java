/*
 * Records the device's identity when it is constructed: Build fields, the SDK level, the device
 * id, and SIM serial and Android id hashes obtained from SystemUtil. The values are exposed only
 * through toString.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;

final class DeviceInfo2 {
    private String displayId;
    private String manufacturer;
    private String board;
    private String brand;
    private String hardwareId;
    private String hardware;
    private String device;
    private String model;
    private int osVersion;
    private String androidId;
    private String simSerialNumber;
    private String imei;

    DeviceInfo2(final Context context) {
        this.imei = SystemUtil.getDeviceId(context);
        this.simSerialNumber = SystemUtil.getSimSerialHash(context);
        this.androidId = SystemUtil.getAndroidIdHash(context);
        this.osVersion = Build.VERSION.SDK_INT;
        // Holds SystemUtil's device model, which toString prints under the label model.
        this.hardwareId = SystemUtil.getDeviceModel();
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.board = Build.BOARD;
        this.brand = Build.BRAND;
        this.hardware = Build.HARDWARE;
        this.device = Build.DEVICE;
        this.displayId = Build.DISPLAY;
    }

    @Override
    public final String toString() {
        // Some labels differ from the field names: device prints as industrialDesign, displayId as
        // buildIdString, hardwareId as model and Build.MODEL as name.
        return "Device{" +
                "manufacturer='" + this.manufacturer + '\'' +
                ", board='" + this.board + '\'' +
                ", brand='" + this.brand + '\'' +
                ", hardware='" + this.hardware + '\'' +
                ", industrialDesign='" + this.device + '\'' +
                ", buildIdString='" + this.displayId + '\'' +
                ", imei='" + this.imei + '\'' +
                ", simSerialNumber='" + this.simSerialNumber + '\'' +
                ", androidID='" + this.androidId + '\'' +
                ", osVersion=" + this.osVersion +
                ", model='" + this.hardwareId + '\'' +
                ", name='" + this.model + '\'' +
                '}';
    }
}
