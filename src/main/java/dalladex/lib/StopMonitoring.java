/*
 * Holds the messages for stopping monitoring: the request names the trip request to stop, and the
 * response returns a trip id that may be null.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

final class StopMonitoring {

    static class Response {
        /**
         * Can be null!
         */
        @Nullable
        String tripId;

        private Response() {
        }

        Response(@Nullable String tripId) {
            this.tripId = tripId;
        }
    }

    static class Request extends HeaderHolder {

        /**
         * When a validator runs, Bean Validation rejects a null, empty or whitespace-only
         * tripRequestId.
         */
        @JsonProperty(required = true)
        @NotBlank
        @NotNull
        String tripRequestId;

        private Request() {
        }

        Request(String tripRequestId) {
            this.tripRequestId = tripRequestId;
        }
    }
}
