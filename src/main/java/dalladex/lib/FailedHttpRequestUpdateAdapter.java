/*
 * Rewrites all six columns of an existing failed_http_request row from a FailedHTTPRequest,
 * finding the row by the object's requestId.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class FailedHttpRequestUpdateAdapter extends EntityDeletionOrUpdateAdapter<FailedHTTPRequest> {
    FailedHttpRequestUpdateAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR REPLACE resolves a uniqueness conflict caused by the new values by deleting the
        // conflicting row rather than failing the update.
        return "UPDATE OR REPLACE `failed_http_request` SET `request_id` = ?,`last_attempt_timestamp` = ?,`next_attempt_timestamp` = ?,`attempt_count` = ?,`last_attempt_response_code` = ?,`drop_request` = ? WHERE `request_id` = ?";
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
        supportSQLiteStatement.bindLong(6, failedHTTPRequest.dropRequest ? 1 : 0);
        // requestId is bound a second time for the WHERE clause, so the row keeps its key. A null
        // requestId matches no row, because request_id = NULL is never true.
        if (failedHTTPRequest.requestId == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, failedHTTPRequest.requestId);
        }
    }
}
