/*
 * Reusable Room statement that deletes every row of trip, with no where clause;
 * SharedSQLiteStatement lets callers acquire and reuse the compiled statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
final class DeleteTripStatement extends SharedSQLiteStatement {
    DeleteTripStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append("DELETE FROM trip");
        return _sb.toString();
    }
}
