/*
 * Message pair for configuring data transfer: the Request carries a required, non-null list of
 * WIFI access points and a flag enabling uploads over WIFI, and the Response returns one boolean.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

class ConfigureDataTransfer {

    static class Request extends HeaderHolder {

        @JsonProperty(required = true)
        @NotNull
        List<WIFIAccessPoint> accessPoints;
        /**
         * Primitive, so it defaults to false when absent from the message.
         */
        boolean enableDataUploadViaWIFI;

        @JsonCreator
        private Request() {
        }

        Request(List<WIFIAccessPoint> accessPoints, boolean enableDataUploadViaWIFI) {
            this.accessPoints = accessPoints;
            this.enableDataUploadViaWIFI = enableDataUploadViaWIFI;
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
