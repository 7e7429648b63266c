/*
 * Tells Room how to write a ClientFile into client_files: createQuery gives the SQL with two
 * placeholders, and bind fills them from the entity's fields in column order.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class ClientFileInsertAdapter extends EntityInsertionAdapter<ClientFile> {
  ClientFileInsertAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    // OR REPLACE means that inserting a file_id that already exists overwrites that row instead of
    // failing.
    return "INSERT OR REPLACE INTO `client_files` (`file_id`,`upload_status_timestamp`) VALUES (?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, ClientFile value) {
    // Each boxed field is bound as SQL NULL when absent, because unboxing a null for bindLong
    // would throw.
    if (value.fileId == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.fileId);
    }
    if (value.uploadStatusTimestamp == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindLong(2, value.uploadStatusTimestamp);
    }
  }
}
