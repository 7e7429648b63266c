/*
 * Groups the JSON request and response bodies for an event video capture, each with a required
 * request id, plus plain speed and time-window fields.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

final class CaptureVideo2 {
  static class Response {
    @JsonProperty(required = true)
    @NotNull
    Long requestId;
    /**
     * The private no-argument constructor lets Jackson create an empty response before it fills in
     * requestId.
     */
    private Response() {
    }
    Response(long requestId) {
      this.requestId = requestId;
    }
  }
  static class Request extends HeaderHolder {
    @JsonProperty(required = true)
    @NotNull
    Long requestId;
    @Valid
    @NotNull
    CaptureEventVideoRequest captureEventVideoRequest;
  }

  float speed;
  long startTimestamp;
  float pastSeconds;
  float futureSeconds;
}
