/*
 * Gives Room the insert SQL for synced_events; under OR IGNORE, a row that hits a constraint
 * conflict is skipped and the existing row is kept.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class SyncedEventInsertAdapter extends EntityInsertionAdapter<SyncedEvent> {
  SyncedEventInsertAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "INSERT OR IGNORE INTO `synced_events` (`event_id`) VALUES (?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, SyncedEvent value) {
    stmt.bindNull(1);
  }
}
