/*
 * Describes a discovered or connected device whose identity is its address alone.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * DeviceInfo is a class to represent details of discovered/connected device
 */
public class DeviceInfo {
    @NonNull
    String deviceName;
    private String deviceId;
    @NonNull
    final String deviceAddress;
    long timestamp;

    DeviceInfo(@NonNull String deviceName, @NonNull String deviceId, @NonNull String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.deviceAddress = deviceAddress;
    }

    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    @NonNull
    public String getDeviceAddress() {
        return deviceAddress;
    }

    @NonNull
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Only deviceAddress is compared, so two entries with different names or ids but the same
     * address are equal and collapse to one in a set or as a map key; instanceof lets subclass
     * instances match too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo that = (DeviceInfo) o;
        return Objects.equals(deviceAddress, that.deviceAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceAddress);
    }

    @Override
    public String toString() {
        // deviceId and timestamp are left out of this text.
        return "DeviceInfo{" +
                "deviceName='" + deviceName + '\'' +
                ", deviceAddress='" + deviceAddress + '\'' +
                '}';
    }
}
