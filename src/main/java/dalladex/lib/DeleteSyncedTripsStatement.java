/*
 * Holds the SQL that deletes every row from synced_trips; SharedSQLiteStatement reuses one
 * compiled statement across calls instead of recompiling it.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteSyncedTripsStatement extends SharedSQLiteStatement {
  DeleteSyncedTripsStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public String createQuery() {
    final String _query = "delete from synced_trips";
    return _query;
  }
}
