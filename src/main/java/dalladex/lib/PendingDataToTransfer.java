/*
 * Request/response pair for pending transfer data: the Request always sets value to true, and the
 * Response carries a count.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

final class PendingDataToTransfer {

  static class Response {
    int count;

    private Response() {

    }

    Response(int count) {
      this.count = count;
    }
  }

  static class Request extends BaseRequest {
    boolean value;
    @JsonCreator
    Request() {
      this.value = true;
    }
  }
}
