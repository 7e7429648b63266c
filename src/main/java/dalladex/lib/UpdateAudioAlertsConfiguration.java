/*
 * Request and response bodies for changing audio alert settings: the request's configuration is
 * marked required, non-null and validated in depth through @Valid, and the response carries a
 * single boolean.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

class UpdateAudioAlertsConfiguration {

    static class Request extends HeaderHolder {

        @JsonProperty(required = true)
        @Valid
        @NotNull
        SmartCameraAudioAlertConfiguration audioAlertConfiguration;

        Request(SmartCameraAudioAlertConfiguration audioAlertConfiguration) {
            this.audioAlertConfiguration = audioAlertConfiguration;
        }

        @JsonCreator
        Request(){}
    }

    static class Response {

        boolean value;

        @JsonCreator
        Response(){}

        Response(boolean v) {
            this.value = v;
        }
    }

}
