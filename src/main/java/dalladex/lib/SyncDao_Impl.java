/*
 * Room DAO implementation whose constructor builds the insert adapters and the bulk delete
 * statements for the four sync tables against the given database.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;

public final class SyncDao_Impl extends SyncDao {

  public SyncDao_Impl(RoomDatabase __db) {
    new SyncedTripInsertAdapter(__db);
    new SyncedEventInsertAdapter(__db);
    new SyncedFileInsertAdapter(__db);
    new ClientFileInsertAdapter(__db);
    new DeleteSyncedTripsStatement(__db);
    new DeleteSyncedEventsStatement(__db);
    new DeleteSyncedFilesStatement(__db);
    new DeleteClientFilesStatement(__db);
  }


}
