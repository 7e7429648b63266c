/*
 * Inserts a RecordedFileInfo as a new recorded_files row with INSERT OR ABORT, so a key or
 * uniqueness conflict fails the statement instead of overwriting the stored row. createQuery gives
 * the statement text once and bind copies one entity's fields into its fifteen placeholders; the
 * caller uses insertAndReturnId to get the new row id.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class InsertAndReturnIdAdapter extends EntityInsertionAdapter<RecordedFileInfo> {
    InsertAndReturnIdAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // The column list fixes the placeholder positions used in bind: ready is 1, file_id 2, on
        // through version at 15, so adding or moving a column means editing both places together.
        return "INSERT OR ABORT INTO `recorded_files` (`ready`,`file_id`,`start_ts`,`trip_id`,`end_ts`,`ins_file_path`,`stream_file_path`,`acc_file_path`,`dvr`,`size`,`storage_id`,`internal_storage`,`swap_u_v`,`time_lapse`,`version`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement __sqliteStatement, RecordedFileInfo recordedFileInfo) {
        // Booleans are stored as integers, true as 1 and false as 0, which the readers turn back
        // with "!= 0".
        __sqliteStatement.bindLong(1, (long) (recordedFileInfo.ready ? 1 : 0));
        // Nullable strings bind SQL NULL explicitly rather than passing null to bindString.
        if (recordedFileInfo.fileId == null) {
            __sqliteStatement.bindNull(2);
        } else {
            __sqliteStatement.bindString(2, recordedFileInfo.fileId);
        }
        __sqliteStatement.bindLong(3, recordedFileInfo.startTs);
        if (recordedFileInfo.tripId == null) {
            __sqliteStatement.bindNull(4);
        } else {
            __sqliteStatement.bindString(4, recordedFileInfo.tripId);
        }
        __sqliteStatement.bindLong(5, recordedFileInfo.endTs);
        if (recordedFileInfo.insFilePath == null) {
            __sqliteStatement.bindNull(6);
        } else {
            __sqliteStatement.bindString(6, recordedFileInfo.insFilePath);
        }
        if (recordedFileInfo.streamFilePath == null) {
            __sqliteStatement.bindNull(7);
        } else {
            __sqliteStatement.bindString(7, recordedFileInfo.streamFilePath);
        }
        if (recordedFileInfo.accFilePath == null) {
            __sqliteStatement.bindNull(8);
        } else {
            __sqliteStatement.bindString(8, recordedFileInfo.accFilePath);
        }
        // forDvr and version are ints widened to long; startTs, endTs and size are bound directly
        // as longs.
        __sqliteStatement.bindLong(9, (long) recordedFileInfo.forDvr);
        __sqliteStatement.bindLong(10, recordedFileInfo.size);
        if (recordedFileInfo.storageId == null) {
            __sqliteStatement.bindNull(11);
        } else {
            __sqliteStatement.bindString(11, recordedFileInfo.storageId);
        }
        __sqliteStatement.bindLong(12, (long) (recordedFileInfo.internalStorage ? 1 : 0));
        __sqliteStatement.bindLong(13, (long) (recordedFileInfo.swapUV ? 1 : 0));
        __sqliteStatement.bindLong(14, (long) (recordedFileInfo.timeLapse ? 1 : 0));
        __sqliteStatement.bindLong(15, (long) recordedFileInfo.version);
    }
}
