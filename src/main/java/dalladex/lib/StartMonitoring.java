/*
 * Holds the request and response payloads for starting trip monitoring. The request carries
 * TripStartParameters and a simulateSpeed flag. The response carries a trip request id that may be
 * null, a cannotRunTripNow flag and a message, and the package constructor sets all three at once.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

final class StartMonitoring {

    static class Response {

        @Nullable
        String tripRequestId;

        boolean cannotRunTripNow;

        String message;

        private Response() {}

        Response(String tripRequestId, boolean cannotRunTripNow, String message) {
            this.tripRequestId = tripRequestId;
            this.cannotRunTripNow = cannotRunTripNow;
            this.message = message;
        }

        @Override
        public String toString() {
            return "Response{" +
                    "tripRequestId='" + tripRequestId + '\'' +
                    ", cannotRunTripNow=" + cannotRunTripNow +
                    '}';
        }
    }

    static class Request extends HeaderHolder {

        @Valid
        @NotNull
        TripStartParameters parameters;

        boolean simulateSpeed;

        @JsonCreator
        private Request() {}

        public Request(TripStartParameters parameters, boolean simulateSpeed) {
            this.parameters = parameters;
            this.simulateSpeed = simulateSpeed;
        }
    }
}
