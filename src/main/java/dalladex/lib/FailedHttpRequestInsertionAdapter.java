/*
 * Writes a FailedHTTPRequest into failed_http_request, the table whose request_id and
 * next_attempt_timestamp the upload queries in DataUploadServiceDao join on and compare with the
 * current time.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class FailedHttpRequestInsertionAdapter extends EntityInsertionAdapter<FailedHTTPRequest> {
    FailedHttpRequestInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a unique column before inserting.
        // So if request_id is such a column, recording a failure again overwrites the earlier row
        // instead of raising an error.
        return "INSERT OR REPLACE INTO `failed_http_request` (`request_id`,`last_attempt_timestamp`,`next_attempt_timestamp`,`attempt_count`,`last_attempt_response_code`,`drop_request`) VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, FailedHTTPRequest failedHTTPRequest) {
        if (failedHTTPRequest.requestId == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, failedHTTPRequest.requestId);
        }
        supportSQLiteStatement.bindLong(2, failedHTTPRequest.lastAttemptTimestamp);
        supportSQLiteStatement.bindLong(3, failedHTTPRequest.nextAttemptTimestamp);
        supportSQLiteStatement.bindLong(4, failedHTTPRequest.attemptCount);
        supportSQLiteStatement.bindLong(5, (long) failedHTTPRequest.lastAttemptResponseCode);
        // dropRequest is stored as 1 for true and 0 for false.
        supportSQLiteStatement.bindLong(6, failedHTTPRequest.dropRequest ? 1 : 0);
    }
}
