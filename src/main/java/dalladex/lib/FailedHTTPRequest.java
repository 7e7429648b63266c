/*
 * Defines a Room entity in table failed_http_request, one row per failed request keyed by
 * requestId, storing attempt counts, timestamps, the last response code and a drop flag.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "failed_http_request")
public class FailedHTTPRequest
{
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "request_id")
    String requestId;

    @ColumnInfo(name = "next_attempt_timestamp")
    long nextAttemptTimestamp;

    @ColumnInfo(name = "last_attempt_timestamp")
    long lastAttemptTimestamp;

    @ColumnInfo(name = "attempt_count")
    int attemptCount;

    @ColumnInfo(name = "last_attempt_response_code")
    int lastAttemptResponseCode;

    // Indicate that the failed request needs to be dropped
    @ColumnInfo(name = "drop_request")
    boolean dropRequest;

    @Ignore
    FailedHTTPRequest()
    {
    }

    FailedHTTPRequest(String requestId)
    {
        this.requestId = requestId;
    }
}
