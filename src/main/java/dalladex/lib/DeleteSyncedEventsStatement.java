/*
 * Holds the SQL that deletes every row from synced_events; SharedSQLiteStatement reuses one
 * compiled statement across calls instead of recompiling it.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteSyncedEventsStatement extends SharedSQLiteStatement {
  DeleteSyncedEventsStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public String createQuery() {
    final String _query = "delete from synced_events";
    return _query;
  }
}
