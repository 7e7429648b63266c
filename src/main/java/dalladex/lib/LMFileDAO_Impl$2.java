/*
 * Sets last_updated_upload_status_timestamp and appends text to upload_status_message for rows
 * with a file_name. In SQLite, || with a NULL operand yields NULL, so a message that is NULL stays
 * NULL.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$2 extends SharedSQLiteStatement {
    LMFileDAO_Impl$2(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "update lm_file_info set last_updated_upload_status_timestamp = ?, upload_status_message = upload_status_message || ? where file_name = ?";
    }
}
