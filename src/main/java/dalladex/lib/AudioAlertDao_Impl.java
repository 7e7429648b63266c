/*
 * Implements the audio alert data access methods on a Room database for the custom_audio_alert
 * table. Writes go through helper objects built once in the constructor: an insertion adapter, a
 * deletion adapter keyed by primary key, and two shared prepared statements that a method
 * acquires, binds, executes and releases. Each write runs inside a transaction that is marked
 * successful only after the statement returns, so an exception rolls it back. Both read methods
 * bind a pooled query, map cursor rows to objects or strings, and close the cursor and release the
 * query in a finally block.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields hold the database and the reusable statement helpers, all created once per instance
 * and shared by every call.
 */
public final class AudioAlertDao_Impl extends AudioAlertDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CustomAudioAlert> __insertionAdapterOfCustomAudioAlert;

  private final EntityDeletionOrUpdateAdapter<CustomAudioAlert> __deletionAdapterOfCustomAudioAlert;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAudioFiles;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByLanguage;

  /**
   * Every helper gets the same database, so their statements run against the same instance whose
   * transactions these methods open and close.
   */
  public AudioAlertDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomAudioAlert = new AudioAlertInsertionAdapter(__db);
    this.__deletionAdapterOfCustomAudioAlert = new AudioAlertDeletionAdapter(__db);
    this.__preparedStmtOfUpdateAudioFiles = new AudioAlertUpdateFileStatement(__db);
    this.__preparedStmtOfDeleteByLanguage = new AudioAlertDeleteLanguageStatement(__db);
  }

  @Override
  final void insert(final CustomAudioAlert alert) {
    // Room asserts that no coroutine-based transaction is active here, because this blocking write
    // cannot take part in one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's SQL uses OR REPLACE, so inserting an alert whose key already exists
      // overwrites that row instead of failing.
      __insertionAdapterOfCustomAudioAlert.insert(alert);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; an exception from the insert
      // skips that call and the change is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  final void delete(final CustomAudioAlert alert) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the alert's primaryKey is bound, so its other fields have no effect on which row is
      // removed.
      __deletionAdapterOfCustomAudioAlert.handle(alert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  final void updatePaths(final String languageCode, final String fileId) {
    __db.assertNotSuspendingTransaction();
    // The statement acquired here must be handed back with release in the finally block, or later
    // calls cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAudioFiles.acquire();
    int _argIndex = 1;
    // Parameters 1 and 2 are the new cloud_file_name and local_file_path, and both are bound to
    // NULL, so this method clears both paths of the matching row.
    _stmt.bindNull(_argIndex);
    _argIndex = 2;
    _stmt.bindNull(_argIndex);
    _argIndex = 3;
    // A null code binds NULL, and since SQL's = never matches NULL, no row is updated in that
    // case.
    if (languageCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, languageCode);
    }
    _argIndex = 4;
    if (fileId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileId);
    }
    __db.beginTransaction();
    try {
      // Changes every row with this language and file id; if none matches, nothing changes and no
      // error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, returning the statement for the next call.
      __preparedStmtOfUpdateAudioFiles.release(_stmt);
    }
  }

  @Override
  final void deleteByLanguage(final String languageCode) {
    __db.assertNotSuspendingTransaction();
    // Removes all alerts of one language in a single statement; a null code matches no rows, as in
    // updatePaths.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLanguage.acquire();
    int _argIndex = 1;
    if (languageCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, languageCode);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByLanguage.release(_stmt);
    }
  }

  @Override
  final CustomAudioAlert getAlert(final String languageCode, final String fileId) {
    final String _sql = "SELECT * from custom_audio_alert WHERE language_code = ? AND file_id = ?";
    // The 2 is the number of bound parameters; the pooled query goes back with release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (languageCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageCode);
    }
    _argIndex = 2;
    if (fileId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so SELECT * works whatever their order, and a missing column
      // throws at once.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfCloudFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_file_name");
      final int _cursorIndexOfLocalFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_file_path");
      CustomAudioAlert _result = null;
      // Only the first matching row is mapped and any further rows are ignored; with no match the
      // method returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpFileId;
        _tmpFileId = _cursor.getString(_cursorIndexOfFileId);
        final String _tmpLanguageCode;
        _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final String _tmpCloudFileName;
        _tmpCloudFileName = _cursor.getString(_cursorIndexOfCloudFileName);
        final String _tmpLocalFilePath;
        _tmpLocalFilePath = _cursor.getString(_cursorIndexOfLocalFilePath);
        _result = new CustomAudioAlert(_tmpFileId,_tmpLanguageCode,_tmpDescription,_tmpCloudFileName,_tmpLocalFilePath);
        // The key is set after construction because the constructor takes only the five data
        // columns.
        _result.primaryKey = _cursor.getInt(_cursorIndexOfId);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  final List<String> getFileIds(final String languageCode) {
    final String _sql = "SELECT file_id from custom_audio_alert WHERE language_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (languageCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, languageCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column 0 is file_id, the only selected column; no matching rows gives an empty list rather
      // than null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
