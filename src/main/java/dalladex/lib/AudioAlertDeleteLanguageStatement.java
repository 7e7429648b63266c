/*
 * Supplies the SQL that removes every custom_audio_alert row of one language, the code being its
 * only parameter.
 */
package dalladex.lib;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

final class AudioAlertDeleteLanguageStatement extends SharedSQLiteStatement {
  AudioAlertDeleteLanguageStatement(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM custom_audio_alert WHERE language_code = ?";
  }
}
