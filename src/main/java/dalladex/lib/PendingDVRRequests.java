/*
 * Message shapes for pending DVR requests: a Request carrying a list of DVRRequest entries and a
 * boolean Response, with private no-argument @JsonCreator constructors for Jackson.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

final class PendingDVRRequests {

  byte code;
  LMLocation location;
  boolean active;
  float duration;
  float threshold;
  float[] values;
  float[] samples;

  static class Response {
    boolean value;
    @JsonCreator
    private Response() {}
    Response(boolean value) {
      this.value = value;
    }
  }

  static class Request extends BaseRequest {
    List<DVRRequest> dvrRequests;
    @JsonCreator
    private Request() {}

    Request(List<DVRRequest> dvrRequests) {
      this.dvrRequests = dvrRequests;
    }
  }
}
