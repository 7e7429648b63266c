/*
 * Deletes one custom_audio_alert row by id; bind takes the id from the alert's primaryKey, the
 * statement's only parameter.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class AudioAlertDeletionAdapter extends EntityDeletionOrUpdateAdapter<CustomAudioAlert> {
  AudioAlertDeletionAdapter(RoomDatabase __db) {
    super(__db);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `custom_audio_alert` WHERE `id` = ?";
  }

  @Override
  public void bind(final SupportSQLiteStatement stmt, final CustomAudioAlert value) {
    stmt.bindLong(1, value.primaryKey);
  }
}
