/*
 * Request and response pair for updating vehicle configuration. The request's signModule must be
 * one of 0 to 4 and metrics 0 or 1, both required in JSON and non-null, and it adds a moving flag.
 * The response holds one boolean.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotNull;

class UpdateVehicleConfiguration {

    static class Response {
        boolean value;

        Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        Response() {
        }
    }

    static class Request extends HeaderHolder {

        /**
         * Module selection, one of Constants.Sign
         */
        @JsonProperty(required = true)
        @NotNull
        @InInt(values = {3, 2, 4, 1, 0},
                message = "signModule should one of Constants.Sign")
        Integer signModule;

        /**
         * One of Constants.Metrics
         */
        @JsonProperty(required = true)
        @NotNull
        @InInt(values = {0, 1},
                message = "metrics should one of Constants.Metrics")
        Integer metrics;

        /**
         * Indicate whether the vehicle is moving or not
         */
        boolean isVehicleMoving;

        Request(int signModule, int metrics, boolean isVehicleMoving) {
            this.signModule = signModule;
            this.metrics = metrics;
            this.isVehicleMoving = isVehicleMoving;
        }

        @JsonCreator
        Request() {
        }

    }
}
