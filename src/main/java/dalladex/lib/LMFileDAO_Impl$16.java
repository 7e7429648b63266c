/*
 * Updates the status reason, message and timestamp of rows matching a file_name. Binding order is
 * reason, message, timestamp, then file_name at index 4. Other status columns are left untouched.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$16 extends SharedSQLiteStatement {
    LMFileDAO_Impl$16(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info set       upload_status_reason = ?,        upload_status_message = ?,        upload_status_timestamp = ? WHERE  file_name = ? ";
    }
}
