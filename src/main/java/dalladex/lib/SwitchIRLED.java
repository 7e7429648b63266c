/*
 * Holds the request and response for switching the infrared LED: the request carries a config
 * string tagged with SMARTCAM_IRLEDConfig, and the response carries a single boolean value.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

final class SwitchIRLED {
    static class Request extends HeaderHolder {
        /**
         * When a validator runs, the validation annotations reject a null or blank config, and
         * SMARTCAM_IRLEDConfig marks which strings are allowed.
         */
        @JsonProperty(required = true)
        @NotBlank
        @NotNull
        @LMConstants.SMARTCAM_IRLEDConfig
        String config;

        @JsonCreator
        Request() {
        }

        Request(@LMConstants.SMARTCAM_IRLEDConfig String config) {
            this.config = config;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "config='" + config + '\'' +
                    '}';
        }
    }

    static class Response {
        boolean value;

        @JsonCreator
        Response() {
        }

        Response(boolean value) {
            this.value = value;
        }
    }
}
