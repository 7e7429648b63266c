/*
 * Supplies the reusable update that stores audio_files_requested_timestamp, the first placeholder,
 * on the language_pack row whose code fills the second.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateRequestedTimestampStatement extends SharedSQLiteStatement {
    UpdateRequestedTimestampStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE language_pack SET audio_files_requested_timestamp = ? WHERE language_code = ?";
    }
}
