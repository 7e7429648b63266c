/*
 * Copies each matching row's upload_status_timestamp into last_updated_upload_status_timestamp,
 * selected by file_name, the only bound value. A NULL source copies NULL.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$19 extends SharedSQLiteStatement {
    LMFileDAO_Impl$19(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "update lm_file_info set last_updated_upload_status_timestamp = upload_status_timestamp where file_name = ?";
    }
}
