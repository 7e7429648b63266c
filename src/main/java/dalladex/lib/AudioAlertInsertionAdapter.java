/*
 * Writes a CustomAudioAlert into custom_audio_alert, binding its primary key and five data fields
 * in column order and turning each null string into SQL NULL.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class AudioAlertInsertionAdapter extends EntityInsertionAdapter<CustomAudioAlert> {
  AudioAlertInsertionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    // nullif turns a primaryKey of 0 into NULL so the database assigns a new id for an unsaved
    // alert, and OR REPLACE replaces a row with a clashing key instead of raising an error.
    return "INSERT OR REPLACE INTO `custom_audio_alert` (`id`,`file_id`,`language_code`,`description`,`cloud_file_name`,`local_file_path`) VALUES (nullif(?, 0),?,?,?,?,?)";
  }

  @Override
  public void bind(final SupportSQLiteStatement stmt, final CustomAudioAlert value) {
    // An alert read back through getAlert keeps its key, so inserting it again replaces that row.
    stmt.bindLong(1, value.primaryKey);
    if (value.fileId == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.fileId);
    }
    if (value.languageCode == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.languageCode);
    }
    if (value.description == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.description);
    }
    if (value.cloudFileName == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.cloudFileName);
    }
    if (value.localFilePath == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.localFilePath);
    }
  }
}
