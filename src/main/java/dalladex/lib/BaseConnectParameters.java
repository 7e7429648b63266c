/*
 * Holds the device-selection callback and the same-device flag that a builder collects, and
 * exposes them to package code, while subclasses supply the SSID pattern. Builder is self-typed,
 * so the setters of a subclass builder return that subclass and chaining keeps its own setters
 * available.
 */
package dalladex.lib;

import java.util.List;

/**
 * Parameters to specify which device to connect to
 */
public abstract class BaseConnectParameters {
    private final PickDevice pickDevice;
    private final boolean alwaysConnectToSameDevice;

    abstract String getSsidPattern();

    BaseConnectParameters(Builder<?> builder) {
        this.pickDevice = builder.pickDevice;
        this.alwaysConnectToSameDevice = builder.alwaysConnectToSameDevice;
    }

    final PickDevice getPickDevice() {
        return pickDevice;
    }

    final boolean isAlwaysConnectToSameDevice() {
        return alwaysConnectToSameDevice;
    }

    public interface PickDevice {
        /**
         * @return the device to connect to from the given list
         */
        DeviceInfo getWhichDeviceToConnect(List<DeviceInfo> deviceInfoList) throws InterruptedException;
    }

    public static class Builder<T extends Builder<T>> {
        /**
         * The default picker returns the entry with the largest timestamp and keeps the earlier
         * entry on ties. For timestamps 100, 250, 250 it returns the second entry, and an empty
         * list gives null.
         */
        private PickDevice pickDevice = (List<DeviceInfo> deviceInfoList) -> {
            DeviceInfo result = null;
            for (DeviceInfo deviceInfo : deviceInfoList) {
                if (result == null || result.timestamp < deviceInfo.timestamp) {
                    result = deviceInfo;
                }
            }
            if (result == null) {
                return null;
            }
            // Add log on which device connected
            new StringBuilder().append(result.deviceAddress).append(" lastConnection was made ").append(SystemUtil.getAdjustedTime()-result.timestamp).append("s ago");
            return result;
        };
        /**
         * Stays true unless setAlwaysConnectToSameDevice changes it.
         */
        private boolean alwaysConnectToSameDevice = true;

        @SuppressWarnings("unchecked")
        public T setAlwaysConnectToSameDevice(boolean alwaysConnectToSameDevice) {
            this.alwaysConnectToSameDevice = alwaysConnectToSameDevice;
            // The unchecked cast holds when T is the concrete builder subclass, as the recursive
            // bound requires.
            return (T)this;
        }

        /**
         * @param pickDevice callback that picks which device to connect to.
         *                         see {@link PickDevice}
         */
        @SuppressWarnings("unchecked")
        public T setPickDevice(PickDevice pickDevice) {
            this.pickDevice = pickDevice;
            return (T)this;
        }
    }
}
