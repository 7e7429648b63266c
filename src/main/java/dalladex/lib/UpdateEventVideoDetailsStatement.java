/*
 * A shared update of event_video rows by file_name: the caller binds the eight new values to
 * placeholders 1 to 8 and the file name to 9, and every row with that name changes.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class UpdateEventVideoDetailsStatement extends SharedSQLiteStatement {
    UpdateEventVideoDetailsStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final  String createQuery() {
        return "UPDATE event_video SET start_time = ?, end_time = ?, resolutionId = ?, bitrate = ?, acc_file_name =?, stream_file_id = ?, video_generated =?, video_delete_time =? WHERE file_name = ?";
    }
}
