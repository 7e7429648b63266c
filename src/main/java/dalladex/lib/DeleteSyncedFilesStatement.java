/*
 * Holds the SQL that deletes every row from synced_files; SharedSQLiteStatement reuses one
 * compiled statement across calls instead of recompiling it.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteSyncedFilesStatement extends SharedSQLiteStatement {
  DeleteSyncedFilesStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public String createQuery() {
    final String _query = "delete from synced_files";
    return _query;
  }
}
