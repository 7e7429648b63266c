/*
 * Stores the first upload attempt time and status for a file_name, but only while
 * first_upload_attempt_timestamp is NULL. Later calls change neither value.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$8 extends SharedSQLiteStatement {
    LMFileDAO_Impl$8(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET first_upload_attempt_timestamp = ?, upload_status= ? WHERE first_upload_attempt_timestamp IS NULL AND file_name=?";
    }
}
