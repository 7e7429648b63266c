/*
 * Deletes old and orphaned trip data from the Room database through eight prepared delete
 * statements, one per method, each run in its own transaction. The four "Before" methods bind a
 * cutoff time to the statement's single placeholder. The four orphan methods take no argument and
 * delete rows whose trip key no longer matches any trip row. Every method follows the same path:
 * check the calling context, acquire the shared statement, bind, begin a transaction, execute,
 * mark it successful, end it, release the statement. The uploaded-child deletions find their rows
 * by joining on trip, so they only match while those trip rows still exist; rows left behind once
 * a trip is gone are removed by the orphan deletions instead.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DBCleanUpDao_Impl extends DBCleanUpDao {
  /**
   * Database that owns the connection and transactions; every statement below is bound to it and
   * runs through it.
   */
  private final RoomDatabase __db;

  /**
   * Each statement object is built once per DAO and reused on every call through acquire and
   * release, not re-prepared each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedEventsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedRouteFileInfoBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUploadedTripAttBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFinishedTripsBefore;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanTripMetadata;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanEvents;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanTripAtt;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOrphanRouteFileInfo;

  /**
   * Only constructs the statement holders; their SQL comes from each class's createQuery.
   */
  public DBCleanUpDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteUploadedEventsBefore = new DeleteUploadedEventsStatement(__db);
    this.__preparedStmtOfDeleteUploadedRouteFileInfoBefore = new DeleteUploadedRouteFileInfoStatement(__db);
    this.__preparedStmtOfDeleteUploadedTripAttBefore = new DeleteUploadedTripAttStatement(__db);
    this.__preparedStmtOfDeleteFinishedTripsBefore = new DeleteFinishedTripsStatement(__db);
    this.__preparedStmtOfDeleteOrphanTripMetadata = new DeleteOrphanTripMetadataStatement(__db);
    this.__preparedStmtOfDeleteOrphanEvents = new DeleteOrphanEventsStatement(__db);
    this.__preparedStmtOfDeleteOrphanTripAtt = new DeleteOrphanTripAttStatement(__db);
    this.__preparedStmtOfDeleteOrphanRouteFileInfo = new DeleteOrphanRouteFileInfoStatement(__db);
  }

  @Override
  void deleteUploadedEventsBefore(final long time) {
    // Room throws here if called from inside a suspending (coroutine) transaction, where a
    // blocking transaction on this thread could deadlock.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadedEventsBefore.acquire();
    // Binds the cutoff to the only placeholder, which compares against trip.trip_start_time in the
    // statement's query.
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by the driver but discarded, so callers cannot tell
      // whether anything matched.
      _stmt.executeUpdateDelete();
      // Marking success before endTransaction is what commits the delete; if executeUpdateDelete
      // throws, this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally hands the statement back for reuse even after a failure; skipping it
      // would stop later calls from reusing the cached statement.
      __preparedStmtOfDeleteUploadedEventsBefore.release(_stmt);
    }
  }

  @Override
  void deleteUploadedRouteFileInfoBefore(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadedRouteFileInfoBefore.acquire();
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadedRouteFileInfoBefore.release(_stmt);
    }
  }

  @Override
  void deleteUploadedTripAttBefore(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUploadedTripAttBefore.acquire();
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUploadedTripAttBefore.release(_stmt);
    }
  }

  @Override
  void deleteFinishedTripsBefore(final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFinishedTripsBefore.acquire();
    _stmt.bindLong(1, time);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteFinishedTripsBefore.release(_stmt);
    }
  }

  @Override
  void deleteOrphanTripMetadata() {
    __db.assertNotSuspendingTransaction();
    // No bind step because the orphan query has no placeholder.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanTripMetadata.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrphanTripMetadata.release(_stmt);
    }
  }

  @Override
  void deleteOrphanEvents() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrphanEvents.release(_stmt);
    }
  }

  @Override
  void deleteOrphanTripAtt() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanTripAtt.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrphanTripAtt.release(_stmt);
    }
  }

  @Override
  void deleteOrphanRouteFileInfo() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrphanRouteFileInfo.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOrphanRouteFileInfo.release(_stmt);
    }
  }
}
