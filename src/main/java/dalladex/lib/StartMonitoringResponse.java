/*
 * The result of a start-monitoring call, holding an optional request id and an int code annotated
 * with LMConstants.StartMonitoringCode to mark its allowed values; the constructor is
 * package-private, so only this package creates instances.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

public class StartMonitoringResponse {

    private String requestId;
    @LMConstants.StartMonitoringCode
    private int code;

    StartMonitoringResponse(String requestId, int code) {
        this.requestId = requestId;
        this.code = code;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @LMConstants.StartMonitoringCode
    public int getCode() {
        return code;
    }
}
