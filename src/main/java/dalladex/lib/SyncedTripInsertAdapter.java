/*
 * Gives Room the insert SQL for synced_trips with two placeholders; under OR REPLACE, a row whose
 * key conflicts with an existing one replaces it instead of failing.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class SyncedTripInsertAdapter extends EntityInsertionAdapter<SyncedTrip> {
  SyncedTripInsertAdapter(RoomDatabase db) {
    super(db);
  }

  @Override
  public final String createQuery() {
    return "INSERT OR REPLACE INTO `synced_trips` (`trip_id`,`update_index`) VALUES (?,?)";
  }

  @Override
  public final void bind(SupportSQLiteStatement stmt, SyncedTrip value) {
    stmt.bindNull(1);
    stmt.bindLong(2, 0);
  }
}
