/*
 * Reusable update statement that sets uploaded = 1 for one (trip_id, file_index) row.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class RouteFileDAO_Impl$2 extends SharedSQLiteStatement {
  RouteFileDAO_Impl$2(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    final String _query = "UPDATE route_file_info set uploaded = 1 where trip_id = ? AND file_index = ?";
    return _query;
  }
}
