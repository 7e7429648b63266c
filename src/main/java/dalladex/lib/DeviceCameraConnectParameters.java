/*
 * Holds the options for a device-camera connection, set through Builder: the camera type defaults
 * to 0 and both flags default to false. build copies the builder's current values, so later
 * builder calls don't change objects already built, and one builder can produce several.
 */
package dalladex.lib;

public class DeviceCameraConnectParameters {
    private boolean remoteDeviceConnection;
    private boolean useSerialIdForWDGroup;
    private final int cameraType;

    public static class Builder {
        private int cameraType = 0;
        private boolean remoteDeviceConnection;
        private boolean useSerialIdForWDGroup;

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public Builder setCameraType(int cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        public Builder enableRemoteDeviceConnection(boolean enabled) {
            remoteDeviceConnection = enabled;
            return this;
        }

        public Builder useSerialIdForWDGroup(boolean enabled) {
            useSerialIdForWDGroup = enabled;
            return this;
        }

        public DeviceCameraConnectParameters build() {
            return new DeviceCameraConnectParameters(this);
        }
    }



    private DeviceCameraConnectParameters(Builder builder) {
        cameraType = builder.cameraType;
        remoteDeviceConnection = builder.remoteDeviceConnection;
        useSerialIdForWDGroup = builder.useSerialIdForWDGroup;
    }

    final int getCameraType() {
        return cameraType;
    }

    final boolean isRemoteDeviceConnection() {
        return remoteDeviceConnection;
    }

    public boolean isUseSerialIdForWDGroup() {
        return useSerialIdForWDGroup;
    }
}
