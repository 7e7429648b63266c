/*
 * Records an upload outcome for rows with a given file_name, setting ten columns at once. Values
 * bind at indexes 1 to 10 in the listed order, and file_name binds at 11. Binding NULL to any of
 * them clears that column.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class LMFileDAO_Impl$17 extends SharedSQLiteStatement {
    LMFileDAO_Impl$17(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE lm_file_info SET    uploaded = ?,        upload_status = ?,        upload_status_reason = ?,        upload_status_message = ?,        upload_status_timestamp = ?,        uploaded_timestamp = ?,        attempt_count = ?,        network_type = ?,        network_sub_type = ?,        signal_strength = ? WHERE  file_name = ? ";
    }
}
