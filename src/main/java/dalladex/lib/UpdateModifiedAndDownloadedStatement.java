/*
 * Supplies the reusable update that writes a modified timestamp and the downloaded flag together;
 * the placeholders are timestamp, flag, then language code.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateModifiedAndDownloadedStatement extends SharedSQLiteStatement {
    UpdateModifiedAndDownloadedStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public final String createQuery() {
        return "UPDATE language_pack SET audio_files_modified_timestamp = ?, audio_files_downloaded = ? WHERE language_code = ?";
    }
}
