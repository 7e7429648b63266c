/*
 * Holds the SQL that sets an alert's cloud_file_name and local_file_path for one language and file
 * id; updatePaths binds NULL for both paths.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class AudioAlertUpdateFileStatement extends SharedSQLiteStatement {
  AudioAlertUpdateFileStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "UPDATE custom_audio_alert SET cloud_file_name = ?, local_file_path = ? WHERE language_code = ? AND file_id = ?";
  }
}
