/*
 * Tracks the last accepted GPS fix so that each new fix yields the distance covered since then,
 * and holds the status request and response payloads. The distance state is shared across calls,
 * so fixes must arrive in time order on one instance.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

final class CurrentStatus {

    /**
     * A lastTimestamp of zero means no fix has been seen yet; the three fields are always updated
     * together.
     */
    private long lastTimestamp = 0;
    private double lastLatitude = 0.;
    private double lastLongitude = 0.;

    /**
     * Returns the distance in kilometres since the last accepted fix, or 0 when under 10 seconds
     * have passed or the implied speed is 56 m/s or more.
     */
    final float calculateSpeed(LMLocation location) {

        // The first location is used as the previous location
        if(lastTimestamp == 0) {
            // On the first call the fix becomes its own reference, so the time difference is 0 and
            // the call returns 0.
            lastTimestamp = location.timestamp;
            lastLatitude = location.getLatitude();
            lastLongitude = location.getLongitude();
        }

        // Integer division truncates to whole seconds, so 9999 ms counts as 9 s; an earlier
        // timestamp gives a negative value and also returns 0.
        long timeDifference = (location.timestamp - lastTimestamp) / 1000;
        // The reference is not moved here, so short steps add up and are measured in full once 10
        // seconds have passed.
        if (timeDifference < 10) {
            // Less than 10 seconds since the last used location
            return 0;
        }

        // Calculating distance between previous and current location using lat log
        double averageLatitude = (location.getLatitude() + lastLatitude ) / 2;
        // Flat-earth approximation: the longitude difference is scaled by the cosine of the mean
        // latitude, and the result stays in degrees until it is converted below.
        double x = (location.getLongitude() - lastLongitude) * Math.cos(averageLatitude * Math.PI/180);
        double y = location.getLatitude() - lastLatitude;
        double distanceInRadian = Math.sqrt(x * x + y * y);
        // Degrees are turned into radians and multiplied by the Earth radius in km; a 0.001°
        // latitude change gives about 0.1112 km, or 111 m.
        float distanceInKm = (float) (distanceInRadian * (Math.PI / 180) * 6371);
        float distanceInMetres = Math.round(distanceInKm * 1000);

        // The reference moves even when the step is rejected below, so a rejected jump is dropped
        // rather than carried into the next call.
        lastTimestamp = location.timestamp;
        lastLatitude = location.getLatitude();
        lastLongitude = location.getLongitude();

        // Ignore jumps faster than 56 m/s
        if(distanceInMetres < timeDifference*56) {
            // For example, 111 m over 10 s is under the 560 m limit, so 0.1112 is returned.
            return distanceInKm;
        }
        return 0;
    }

    static class Response {
        boolean value;

        @JsonCreator
        private Response() {
        }

        Response(boolean value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "value=" + value +
                    '}';
        }
    }

    /**
     * Status snapshot of trips, files, power and device state.
     */
    static class Request extends BaseRequest {
        int pendingTrips;
        int pendingFiles;

        boolean ignitionOn;
        boolean powerPlugged;
        boolean canRunTrip;

        @Nullable
        String runningTripId;
        boolean isShuttingDown;
        boolean isSmartCamLTE;
        boolean isDirectUploadEnabled;

        @Nullable
        DeviceDetails provisionedDeviceDetails;

        @Nullable
        SimState simState;
        @Nullable
        FleetDetails fleetDetails;
        @Nullable
        DriverDetails driverDetails;

        @Nullable
        String runningTripRequestId;

        String driverIdSource;

        @JsonCreator
        Request() {
        }

        /**
         * The optional details, the LTE and direct-upload flags and driverIdSource keep their
         * defaults.
         */
        Request(boolean ignitionOn, boolean powerPlugged, boolean canRunTrip, boolean isShuttingDown, int pendingTrips, int pendingFiles, String runningTripId, String runningTripRequestId) {
            this.ignitionOn = ignitionOn;
            this.powerPlugged = powerPlugged;
            this.canRunTrip = canRunTrip;
            this.isShuttingDown = isShuttingDown;
            this.pendingTrips = pendingTrips;
            this.pendingFiles = pendingFiles;
            this.runningTripId = runningTripId;
            this.runningTripRequestId = runningTripRequestId;
        }

        /**
         * Compares every field except driverIdSource; hashCode uses the same fields, so equal
         * requests hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Request request = (Request) o;
            return pendingTrips == request.pendingTrips &&
                    pendingFiles == request.pendingFiles &&
                    ignitionOn == request.ignitionOn &&
                    powerPlugged == request.powerPlugged &&
                    canRunTrip == request.canRunTrip &&
                    isShuttingDown == request.isShuttingDown &&
                    isSmartCamLTE == request.isSmartCamLTE &&
                    isDirectUploadEnabled == request.isDirectUploadEnabled &&
                    Objects.equals(runningTripId, request.runningTripId) &&
                    Objects.equals(runningTripRequestId, request.runningTripRequestId) &&
                    Objects.equals(provisionedDeviceDetails, request.provisionedDeviceDetails) &&
                    Objects.equals(simState, request.simState) &&
                    Objects.equals(fleetDetails, request.fleetDetails) &&
                    Objects.equals(driverDetails, request.driverDetails);
        }

        @Override
        public int hashCode() {
            return Objects.hash(pendingTrips, pendingFiles, ignitionOn, powerPlugged, canRunTrip, runningTripId, runningTripRequestId, isShuttingDown, isSmartCamLTE, isDirectUploadEnabled, provisionedDeviceDetails, simState, fleetDetails, driverDetails);
        }

        @Override
        public String toString() {
            // Shows only the counters, power flags, running trip id and the shutdown flag.
            return "Request{" +
                    "pendingTrips=" + pendingTrips +
                    ", pendingFiles=" + pendingFiles +
                    ", ignitionOn=" + ignitionOn +
                    ", powerPlugged=" + powerPlugged +
                    ", canRunTrip=" + canRunTrip +
                    ", runningTripId='" + runningTripId + '\'' +
                    ", isShuttingDown=" + isShuttingDown +
                    '}';
        }
    }
}
