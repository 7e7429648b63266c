/*
 * Room insert adapter that writes every RouteFileInfo field into the five placeholders of an
 * INSERT OR IGNORE.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class RouteFileDAO_Impl$1 extends EntityInsertionAdapter<RouteFileInfo> {
  RouteFileDAO_Impl$1(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "INSERT OR IGNORE INTO `route_file_info` (`trip_id`,`name`,`file_index`,`timestamp`,`uploaded`) VALUES (?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, RouteFileInfo value) {
    // Null strings are bound as SQL NULL instead of calling bindString.
    if (value.tripId == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.tripId);
    }
    if (value.name == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.name);
    }
    stmt.bindLong(3, value.index);
    stmt.bindLong(4, value.timestamp);
    final int _tmp;
    // The boolean is stored as 1 or 0, which is what the uploaded = 0 query in the DAO compares
    // against.
    _tmp = value.uploaded ? 1 : 0;
    stmt.bindLong(5, _tmp);
  }
}
