/*
 * Reusable Room statement that deletes every row of failed_http_request, with no where clause;
 * SharedSQLiteStatement lets callers acquire and reuse the compiled statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
final class DeleteFailedHttpRequestStatement extends SharedSQLiteStatement {
    DeleteFailedHttpRequestStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("DELETE FROM failed_http_request");
        return _sb.toString();
    }
}
