/*
 * Writes argument 1 into last_uploaded_status for dvr_request rows whose file_name equals argument
 * 2, through a reusable Room statement.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateDvrRequestLastUploadedStatusStatement extends SharedSQLiteStatement {
    UpdateDvrRequestLastUploadedStatusStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        final String _query = "UPDATE dvr_request SET last_uploaded_status =? WHERE file_name = ?";
        return _query;
    }
}
