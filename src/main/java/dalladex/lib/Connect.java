/*
 * Connect holds a reusable record: populate copies in a route name, payload, indices and frame
 * info and stamps status 0 and the adjusted time, the getters read these back, and reset clears
 * them so that status returns to -1 and isOk turns false. The nested Request and Response are the
 * connect messages, and their validation annotations state which fields must be present and
 * non-blank.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;
import javax.validation.constraints.PositiveOrZero;

final class Connect {

    private String routeName;
    private byte[] payload;
    private String label;
    private int[] indices;
    private FrameInfo frameInfo = null;
    /**
     * -1 marks an empty or reset instance; populate sets it to 0, the only value isOk accepts.
     */
    private int status = -1;
    private boolean uploadable;
    private boolean enabled;
    private int detectedSpeedSign = -1;
    private long timestamp = -1L;

    final void populate(String routeName, byte[] payload, @Nullable int[] indices, @Nullable FrameInfo frameInfo,
                        String label, boolean uploadable, boolean isEnabled) {
        this.routeName = routeName;

        // Arrays are copied, so later changes to the caller's arrays don't reach this instance; a
        // null payload or null indices leaves the previous value in place, which is null after
        // reset.
        if (payload != null) {
            this.payload = new byte[payload.length];
            System.arraycopy(payload, 0, this.payload, 0, payload.length);
        }
        if (indices != null) {
            this.indices = new int[indices.length];
            System.arraycopy(indices, 0, this.indices, 0, indices.length);
        }
        // A fresh FrameInfo is filled through copyFrom instead of keeping the caller's object;
        // null likewise keeps the previous value.
        if (frameInfo != null) {
            this.frameInfo = new FrameInfo();
            this.frameInfo.copyFrom(frameInfo);
        }
        this.label = label;
        status = 0;
        this.uploadable = uploadable;
        enabled = isEnabled;
        // Stamped from the adjusted clock on every populate, replacing the -1 sentinel.
        timestamp = SystemUtil.getAdjustedTime();
    }

    final void setDetectedSpeedSign(int speedSign) {
        detectedSpeedSign = speedSign;
    }

    final int getStatus() {
        return status;
    }

    final boolean isUploadable() {
        return uploadable;
    }

    final public int getDetectedSpeedSign() {
        return detectedSpeedSign;
    }

    final boolean isOk() {
        return status == 0;
    }

    final String getRouteName() {
        return routeName;
    }

    /**
     * Returns the internal copy itself, so a caller that changes it changes this instance.
     */
    final byte[] getPayload() {
        return payload;
    }

    final String getLabel() {
        return label;
    }

    final int[] getIndices() {
        return indices;
    }

    final FrameInfo getFrameInfo() {
        return frameInfo;
    }

    final boolean isEnabled() {
        return enabled;
    }

    final long getTimestamp() {
        return timestamp;
    }

    /**
     * Restores the starting sentinels, -1 for status, speed sign and timestamp, and nulls the
     * references, so the instance can be populated again.
     */
    final void reset() {
        detectedSpeedSign = -1;
        routeName = null;
        payload = null;
        indices = null;
        frameInfo = null;
        label = null;
        status = -1;
        uploadable = false;
        timestamp = -1L;
    }

    static class Request extends HeaderHolder {

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String hawkId;

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String hawkKey;

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String timeZone;

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String sdkVersion;

        @JsonProperty(required = true)
        @NotNull
        @PositiveOrZero
        Long currentTimeMillis;

        /**
         * Optional, unlike its neighbours; the constructor passes it through as given, null
         * included.
         */
        @Nullable
        String runningTripRequestId;

        @JsonProperty(required = true)
        @NotNull
        Integer apiVersion;

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String deviceName;

        @JsonProperty(required = true)
        @NotNull
        @NotBlank
        String deviceOS;

        /**
         * This field and hasVPNServer are not set by the constructor, so they stay null unless
         * deserialisation fills them.
         */
        @Nullable
        @Positive
        Integer bundledSmartCamVersion;

        @Nullable
        Boolean hasVPNServer;

        /**
         * InInt accepts only the listed values, so 5 or -1 fails validation.
         */
        @JsonProperty(required = true)
        @NotNull
        @InInt(values = {0, 1, 2, 3, 4}, message = "regionId should be on of LMConstants.Region")
        Integer regionId;

        @JsonCreator
        Request() {
        }

        /**
         * Assigns every required field plus runningTripRequestId and does no checking itself; the
         * rules exist only as annotations.
         */
        Request(String hawkId, String hawkKey, int regionId, long currentTimeMillis,
                String timeZone, String sdkVersion, @Nullable String runningTripRequestId,
                int apiVersion, @Nullable String deviceName, @Nullable String deviceOS) {
            this.hawkId = hawkId;
            this.hawkKey = hawkKey;
            this.regionId = regionId;
            this.currentTimeMillis = currentTimeMillis;
            this.timeZone = timeZone;
            this.sdkVersion = sdkVersion;
            this.runningTripRequestId = runningTripRequestId;
            this.apiVersion = apiVersion;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }
    }

    static class Response {
        @Nullable
        String tripId;

        @JsonProperty(required = true)
        @NotNull
        String id;

        /**
         * Not assigned by the constructor; the imei argument goes into id instead.
         */
        String imei;

        @JsonProperty(required = true)
        int apiVersion;

        @Nullable
        String wifiName;

        /**
         * Not marked required, so it defaults to 0 when absent from the message.
         */
        long currentTimeMillis;

        @JsonProperty(required = true)
        @NotNull
        String appVersion;

        @JsonProperty(required = true)
        @NotNull
        String sdkVersion;

        @JsonProperty(required = true)
        int volume;

        @JsonProperty(required = true)
        int maxVolume;

        /**
         * Reuses CurrentStatus.Request as the type that carries the current status inside the
         * response.
         */
        @JsonProperty(required = true)
        @NotNull
        CurrentStatus.Request currentStatus;

        /**
         * Optional and left null by the constructor.
         */
        @Nullable
        Boolean shouldInstallTheBundledVersion;

        @JsonProperty(required = true)
        @NotNull
        String deviceOS;

        @JsonProperty(required = true)
        @NotNull
        String deviceName;

        @JsonProperty(required = true)
        int watchdogInterval;

        @JsonCreator
        private Response() {
        }

        /**
         * Fills every required field; the watchdog argument is stored as watchdogInterval.
         */
        public Response(String tripId, String imei, int apiVersion, String wifiName, long currentTimeMillis,
                        String sdkVersion, String appVersion, CurrentStatus.Request currentStatus,
                        int volume, int maxVolume, @Nullable String deviceName, String deviceOS,
                        int watchdog) {
            this.tripId = tripId;
            this.id = imei;
            this.apiVersion = apiVersion;
            this.wifiName = wifiName;
            this.currentTimeMillis = currentTimeMillis;
            this.sdkVersion = sdkVersion;
            this.appVersion = appVersion;
            this.volume = volume;
            this.maxVolume = maxVolume;
            this.currentStatus = currentStatus;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
            this.watchdogInterval = watchdog;
        }
    }
}
