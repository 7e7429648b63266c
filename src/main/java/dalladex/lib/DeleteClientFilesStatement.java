/*
 * Holds the SQL that deletes every row from client_files; SharedSQLiteStatement reuses one
 * compiled statement across calls instead of recompiling it.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class DeleteClientFilesStatement extends SharedSQLiteStatement {
  DeleteClientFilesStatement(RoomDatabase db) {
    super(db);
  }

  @Override
  public String createQuery() {
    final String _query = "delete from client_files";
    return _query;
  }
}
