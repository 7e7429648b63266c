/*
 * Uses the same response shape as StartMonitoring, but the request carries a
 * TripStartParametersBuilder instead of finished parameters and has no simulateSpeed flag.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

final class StartMonitoring2 {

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
        TripStartParametersBuilder tripStartParametersBuilder;

        @JsonCreator
        private Request() {}

        public Request(TripStartParametersBuilder tripStartParametersBuilder) {

            this.tripStartParametersBuilder = tripStartParametersBuilder;
        }
    }
}
