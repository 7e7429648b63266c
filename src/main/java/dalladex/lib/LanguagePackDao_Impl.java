/*
 * Reads and writes the language_pack table through Room. Each write acquires a shared prepared
 * statement, binds its arguments by position, runs it inside a transaction and releases it in a
 * finally block, so a failing update still returns the statement for reuse. Each read binds a
 * pooled RoomSQLiteQuery, maps cursor rows into LanguagePack objects, and closes the cursor before
 * releasing the query. The pending and retryable queries left join failed_http_request on an id
 * made by prefixing the language code with 'language_pack_'. A pack is skipped while its failed
 * request is still waiting for a later attempt time.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class LanguagePackDao_Impl extends LanguagePackDao {
    /**
     * Database that every statement and query below runs against, and the owner of the transaction
     * each write opens.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole LanguagePack rows with INSERT OR REPLACE, so inserting a pack that clashes with
     * an existing row on a unique column replaces that row.
     */
    private final EntityInsertionAdapter<LanguagePack> __insertionAdapterOfLanguagePack;

    /**
     * Each shared statement is compiled once and handed out by acquire. A second acquire while one
     * is still held gets a fresh statement, so every acquire must be paired with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfResetDownloadedStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdateRequestedTimestampStatus;

    private final SharedSQLiteStatement __preparedStmtOfUpdateModifiedTimestampStatus;

    private final SharedSQLiteStatement __preparedStmtOfDeleteLanguagePack;

    /**
     * All helpers are built against the database passed in here, so they share its transactions.
     */
    public LanguagePackDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLanguagePack = new LanguagePackInsertionAdapter(__db);
        this.__preparedStmtOfResetDownloadedStatus = new ResetDownloadedStatement(__db);
        this.__preparedStmtOfUpdateRequestedTimestampStatus = new UpdateRequestedTimestampStatement(__db);
        this.__preparedStmtOfUpdateModifiedTimestampStatus = new UpdateModifiedAndDownloadedStatement(__db);
        this.__preparedStmtOfDeleteLanguagePack = new DeleteLanguagePackStatement(__db);
    }

    @Override
    final void insertLanguagePack(LanguagePack languagePack) {
        // Room check made before any database work; it throws when called from inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        // The transaction keeps the row write atomic. Without setTransactionSuccessful before
        // endTransaction, the insert would be rolled back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLanguagePack.insert(languagePack);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    final void resetAudioDownloaded(String languageCode) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetDownloadedStatus.acquire();
        int _argIndex = 1;
        // Writes 0 into audio_files_downloaded, the first placeholder. This makes the pack match
        // the audio_files_downloaded = 0 filter of the pending queries again.
        _stmt.bindLong(_argIndex, 0);
        _argIndex = 2;
        // A null code is bound as SQL NULL. Since language_code = NULL is never true in SQL, the
        // update then changes no rows.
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
            // Released after the transaction ends, even when the update throws, so the shared
            // statement can be handed out again.
            __preparedStmtOfResetDownloadedStatus.release(_stmt);
        }
    }

    @Override
    final void updateRequestedTimestamp(String languageCode, long ts) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRequestedTimestampStatus.acquire();
        int _argIndex = 1;
        // ts fills the first placeholder, audio_files_requested_timestamp, and the code fills the
        // second, matching the SQL order of UpdateRequestedTimestampStatement.
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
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
            __preparedStmtOfUpdateRequestedTimestampStatus.release(_stmt);
        }
    }

    @Override
    final void updateModifiedTimestamp(String languageCode, long ts) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateModifiedTimestampStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ts);
        _argIndex = 2;
        // Placeholder order is timestamp, downloaded flag, then language code; the flag is fixed
        // at 1 here.
        _stmt.bindLong(_argIndex, 1);
        _argIndex = 3;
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
            __preparedStmtOfUpdateModifiedTimestampStatus.release(_stmt);
        }
    }

    @Override
    final void deleteLanguagePack(String languageCode) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLanguagePack.acquire();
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
            __preparedStmtOfDeleteLanguagePack.release(_stmt);
        }
    }

    @Override
    final int countPendingDownloads(long ts) {
        final String _sql = "SELECT COUNT(language_pack.language_code) FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND audio_files_downloaded = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ts);
        __db.assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT returns exactly one row, so the 0 branch only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to Room's shared pool; the query
            // object must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    final List<LanguagePack> getPendingLanguagePacks(long ts) {
        final String _sql = "SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND audio_files_downloaded = 0 ORDER BY audio_files_requested_timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ts);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // rather than reading the wrong field.
            final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
            final int _cursorIndexOfAudioFilesModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_modified_timestamp");
            final int _cursorIndexOfAudioFilesRequestedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_requested_timestamp");
            final int _cursorIndexOfAudioFilesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_downloaded");
            // getCount sizes the list up front. An empty result gives an empty list, never null.
            final List<LanguagePack> _result = new ArrayList<LanguagePack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LanguagePack _item;
                final String _tmpLanguageCode;
                _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
                // The language code goes through the constructor; the other columns are assigned
                // to fields directly.
                _item = new LanguagePack(_tmpLanguageCode);
                _item.audioFilesModifiedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesModifiedTimestamp);
                _item.audioFilesRequestedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesRequestedTimestamp);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAudioFilesDownloaded);
                // The downloaded flag is stored as an integer, and any nonzero value reads as
                // true.
                _item.audioFilesDownloaded = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    final LanguagePack getLanguagePack(String languageCode) {
        final String _sql = "SELECT * from language_pack WHERE language_code = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (languageCode == null) {
            // A null code matches no row in SQL, so the result is then null.
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, languageCode);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
            final int _cursorIndexOfAudioFilesModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_modified_timestamp");
            final int _cursorIndexOfAudioFilesRequestedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_requested_timestamp");
            final int _cursorIndexOfAudioFilesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_downloaded");
            final LanguagePack _result;
            if (_cursor.moveToFirst()) {
                final String _tmpLanguageCode;
                _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
                _result = new LanguagePack(_tmpLanguageCode);
                _result.audioFilesModifiedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesModifiedTimestamp);
                _result.audioFilesRequestedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesRequestedTimestamp);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAudioFilesDownloaded);
                _result.audioFilesDownloaded = _tmp != 0;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    final List<LanguagePack> getRetryablePacks(long ts) {
        final String _sql = "SELECT language_pack.* FROM language_pack LEFT JOIN failed_http_request ON 'language_pack_' || language_pack.language_code = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) ORDER BY audio_files_requested_timestamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, ts);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
            final int _cursorIndexOfAudioFilesModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_modified_timestamp");
            final int _cursorIndexOfAudioFilesRequestedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_requested_timestamp");
            final int _cursorIndexOfAudioFilesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_downloaded");
            final List<LanguagePack> _result = new ArrayList<LanguagePack>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LanguagePack _item;
                final String _tmpLanguageCode;
                _tmpLanguageCode = _cursor.getString(_cursorIndexOfLanguageCode);
                _item = new LanguagePack(_tmpLanguageCode);
                _item.audioFilesModifiedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesModifiedTimestamp);
                _item.audioFilesRequestedTimestamp = _cursor.getLong(_cursorIndexOfAudioFilesRequestedTimestamp);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfAudioFilesDownloaded);
                _item.audioFilesDownloaded = _tmp != 0;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
