/*
 * Stores, updates and queries per-file upload records in the lm_file_info table through a
 * RoomDatabase. The constructor builds the insert, update and delete statements once against the
 * supplied database. Each write method then acquires its statement, binds arguments by 1-based
 * index, runs it inside a transaction and releases it, so one statement object serves every call
 * to the method that owns it. Read methods take a pooled RoomSQLiteQuery, run it through
 * DBUtil.query, copy each cursor row into a new LMFileInfo by column name, and close the cursor
 * and release the query in a finally block. Several reads join failed_http_request, trip,
 * trip_metadata, events and route_file_info to pick files that are due for upload, files whose
 * upload statistics are pending, or files older than a cutoff. Flag columns hold 1 or 0 and are
 * turned back into booleans on read.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field is final and set once in the constructor, so an instance keeps the statements it
 * built against one database for its whole life. The methods below override LMFileDAO's
 * operations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LMFileDAO_Impl extends LMFileDAO {
  // The single database that every adapter and statement is built on. Each method asserts, begins
  // and ends its transaction on it, and no code in this class opens or closes it.
  private final RoomDatabase __db;

  // Writes all 37 columns with INSERT OR REPLACE, so a row that collides with an existing key
  // takes its place. insertOrReplaceFileInfo is its caller.
  private final EntityInsertionAdapter<LMFileInfo> __insertionAdapterOfLMFileInfo;

  // Binds the same 37 columns as the adapter above but uses INSERT OR IGNORE, so a colliding
  // entity is skipped and the stored row is kept. insertFileInfos uses it for arrays.
  private final EntityInsertionAdapter<LMFileInfo> __insertionAdapterOfLMFileInfo_1;

  // Rewrites every column of the row whose id equals the entity's id. It uses UPDATE OR IGNORE, so
  // a row whose new values would break a constraint stays unchanged.
  private final EntityDeletionOrUpdateAdapter<LMFileInfo> __updateAdapterOfLMFileInfo;

  // Deletes by exact file_name. deleteByFileName acquires and releases it around each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByFileName;

  // Its SQL sets dropped = 1 on the row matched by file_name, and markDropped drives it. The
  // dropped flag then keeps that row out of every upload count and out of the pending-trip
  // subquery in the statistics queries.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTrip;

  // Writes upload_status_reason, upload_status_message and upload_status_timestamp for one
  // file_name. updateUploadFailure fills its four slots.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFileLocation;

  // Writes ten upload-result columns for one file_name. updateUploadResult binds its eleven slots
  // in the order the SQL lists them.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFileMetadata;

  // Stamps last_updated_upload_status_timestamp and appends text to upload_status_message for one
  // file_name. updateLastUpdatedStatus uses it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadStatus;

  // Its SQL sets upload = 1 for one file_name, the flag the upload counts and getUploadableFiles
  // filter on. markForUpload drives it.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeleted;

  // Sets ready = 1 and replaces file_path for one file_name. markReadyWithPath uses it and returns
  // the number of rows the UPDATE matched.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadedFlag;

  // Deletes every row that shares a trip_id. deleteByTripId uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByTripId;

  // Deletes every row of one category. deleteByCategory uses it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByCategory;

  // Sets first_upload_attempt_timestamp and upload_status only while that timestamp is still NULL,
  // so setFirstUploadAttempt records a file's first attempt once.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusForTrip;

  // Overwrites file_size, time_taken_for_upload and the two total columns for one file_name.
  // updateUploadSizeAndDuration binds its five slots.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadSizeAndDuration;

  // Replaces metadata on the row with a given id, unlike the file_name-keyed statements around it.
  // updateMetadata uses it and returns the changed-row count.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMetadata;

  // An instance of LMFileDAO_Impl$13 built on the same database. deleteFileInfo passes each entity
  // to its handle method inside a transaction.
  private final EntityDeletionOrUpdateAdapter<LMFileInfo> __deletionAdapterOfLMFileInfo;

  // An instance of LMFileDAO_Impl$15. markDeleted runs it through updateByFileName, which binds
  // the file name to its first parameter and executes it in a transaction.
  private final SharedSQLiteStatement __preparedStmtOfMarkDeletedByName;

  // Sets upload back to 0 for one file_name, the reverse of markForUpload's statement, which takes
  // the row out of the upload counts. resetUploadState uses it.
  private final SharedSQLiteStatement __preparedStmtOfResetUploadState;

  // Creates every adapter and shared statement for the given database. Each object's createQuery
  // text is compiled only when that object is first acquired, so building them here runs no SQL.
  public LMFileDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room compiles the text from createQuery and then calls bind once per entity passed to
    // insert. The bound values must follow the column list exactly.
    this.__insertionAdapterOfLMFileInfo = new EntityInsertionAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the 1-based index of every value: id is 1, trip_id is 14, metadata
        // is 33 and total_time_taken_for_upload is 37. A column added or moved here needs the same
        // change in bind and in the other two adapters.
        return "INSERT OR REPLACE INTO `lm_file_info` (`id`,`file_name`,`file_path`,`device_id`,`upload`,`ready`,`uploaded`,`allow_only_direct_upload`,`timestamp`,`deleted`,`content_type`,`category`,`region_id`,`trip_id`,`dropped`,`media_category`,`target_event_index`,`target_event_key`,`source_type`,`file_index`,`upload_status`,`upload_status_reason`,`upload_status_message`,`upload_status_timestamp`,`last_updated_upload_status_timestamp`,`uploaded_timestamp`,`first_upload_attempt_timestamp`,`attempt_count`,`upload_from_smartcam_attempt_count`,`network_type`,`signal_strength`,`network_sub_type`,`metadata`,`file_size`,`time_taken_for_upload`,`total_data_uploaded_size`,`total_time_taken_for_upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // A zero id is bound as SQL NULL rather than 0. Any other value, negatives included, is
        // written unchanged.
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        // Reference fields such as fileName get a NULL bind when null and their text otherwise.
        // The reads below turn NULL back into null through Cursor.getString.
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.filePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.filePath);
        }
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0. Every read in this class turns them back with != 0, so
        // any nonzero stored value reads as true.
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ready ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.uploaded ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.allowOnlyDirectUpload ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        // timestamp is a primitive long and is always bound, so an unset field stores 0. The
        // cutoff queries compare it with <, so a 0 timestamp falls below any positive cutoff.
        stmt.bindLong(9, value.timestamp);
        final int _tmp_4;
        _tmp_4 = value.deleted ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        if (value.contentType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentType);
        }
        if (value.category == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.category);
        }
        // regionId is a primitive int, widened to long and always bound, with no NULL case.
        stmt.bindLong(13, value.regionId);
        // A null tripId stores NULL. Such a row matches no trip join and no trip_id = ? filter,
        // because an SQL comparison with NULL is never true.
        if (value.tripId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tripId);
        }
        final int _tmp_5;
        _tmp_5 = value.dropped ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        // mediaCategory is a primitive int and always bound. The category-list queries match it
        // with IN against the caller's array.
        stmt.bindLong(16, value.mediaCategory);
        // targetEventIndex is a boxed Integer, so null is kept as NULL. The statistics queries
        // require it to be non-NULL, while a NULL here lets a row qualify in the stale-file and
        // deletable-file queries.
        if (value.targetEventIndex == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.targetEventIndex);
        }
        if (value.targetEventKey == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.targetEventKey);
        }
        if (value.sourceType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.sourceType);
        }
        // fileIndex is primitive and bound even when unset, so it stores 0 rather than NULL.
        stmt.bindLong(20, value.fileIndex);
        if (value.uploadStatus == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.uploadStatus);
        }
        if (value.uploadStatusReason == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.uploadStatusReason);
        }
        if (value.uploadStatusMessage == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.uploadStatusMessage);
        }
        // The four timestamp fields in this run are boxed Longs, so null survives as NULL. That
        // matters for the statistics queries: any comparison with a NULL upload_status_timestamp
        // is unknown, and the row fails the test.
        if (value.uploadStatusTimestamp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.uploadStatusTimestamp);
        }
        if (value.lastUpdatedUploadStatusTimestamp == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.lastUpdatedUploadStatusTimestamp);
        }
        if (value.uploadedTimestamp == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.uploadedTimestamp);
        }
        if (value.firstUploadAttemptTimestamp == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.firstUploadAttemptTimestamp);
        }
        // attemptCount is a boxed Integer. A NULL value sorts before every number under the ORDER
        // BY attempt_count ASC in getUploadableFiles.
        if (value.attemptCount == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.attemptCount);
        }
        // This counter is a primitive int and always bound, so it never stores NULL.
        stmt.bindLong(29, value.uploadFromSmartCamAttemptCount);
        if (value.networkType == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.networkType);
        }
        // signalStrength is boxed here and may be NULL, but updateUploadResult later writes its
        // int parameter into this column with no NULL case.
        if (value.signalStrength == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.signalStrength);
        }
        if (value.networkSubType == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.networkSubType);
        }
        // metadata is stored as text. updateMetadata can later replace it by id without touching
        // the other columns.
        if (value.metadata == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.metadata);
        }
        // The four size and duration values are primitive longs bound at 34 to 37 with no NULL
        // case. updateUploadSizeAndDuration overwrites the same four columns by file_name.
        stmt.bindLong(34, value.fileSize);
        stmt.bindLong(35, value.timeTakenForUpload);
        stmt.bindLong(36, value.totalDataUploadedSize);
        stmt.bindLong(37, value.totalTimeTakenForUpload);
      }
    };
    // The second insertion adapter binds exactly like the first and differs only in the conflict
    // clause of its SQL.
    this.__insertionAdapterOfLMFileInfo_1 = new EntityInsertionAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips an entity whose row would break a constraint and goes on with the rest.
        // The first adapter's OR REPLACE removes the old row instead, so here a colliding entity
        // leaves the stored row as it was.
        return "INSERT OR IGNORE INTO `lm_file_info` (`id`,`file_name`,`file_path`,`device_id`,`upload`,`ready`,`uploaded`,`allow_only_direct_upload`,`timestamp`,`deleted`,`content_type`,`category`,`region_id`,`trip_id`,`dropped`,`media_category`,`target_event_index`,`target_event_key`,`source_type`,`file_index`,`upload_status`,`upload_status_reason`,`upload_status_message`,`upload_status_timestamp`,`last_updated_upload_status_timestamp`,`uploaded_timestamp`,`first_upload_attempt_timestamp`,`attempt_count`,`upload_from_smartcam_attempt_count`,`network_type`,`signal_strength`,`network_sub_type`,`metadata`,`file_size`,`time_taken_for_upload`,`total_data_uploaded_size`,`total_time_taken_for_upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // The same zero-to-NULL id rule as the first adapter. The two bind bodies are kept
        // identical column for column, so both inserts store the same values.
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.filePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.filePath);
        }
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        final int _tmp;
        // The upload flag goes to index 5. After insert, markForUpload, resetUploadState and
        // markUploadByTripEvents each change this column.
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        // ready goes to index 6. markReadyWithPath later sets it to 1, and countUploadableFiles
        // and getUploadableFiles require that value.
        _tmp_1 = value.ready ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        // uploaded goes to index 7. The upload counts need it to be 0, while the stale, deletable
        // and not-deleted queries need it to be 1.
        _tmp_2 = value.uploaded ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.allowOnlyDirectUpload ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        stmt.bindLong(9, value.timestamp);
        final int _tmp_4;
        // deleted goes to index 10. getDeletableFiles selects rows where it is 1, and
        // getUploadedNotDeleted selects rows where it is 0.
        _tmp_4 = value.deleted ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        if (value.contentType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentType);
        }
        if (value.category == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.category);
        }
        stmt.bindLong(13, value.regionId);
        if (value.tripId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tripId);
        }
        final int _tmp_5;
        // dropped goes to index 15. markDropped later sets it to 1, which removes the row from
        // every upload count.
        _tmp_5 = value.dropped ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        stmt.bindLong(16, value.mediaCategory);
        if (value.targetEventIndex == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.targetEventIndex);
        }
        if (value.targetEventKey == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.targetEventKey);
        }
        if (value.sourceType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.sourceType);
        }
        stmt.bindLong(20, value.fileIndex);
        if (value.uploadStatus == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.uploadStatus);
        }
        if (value.uploadStatusReason == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.uploadStatusReason);
        }
        if (value.uploadStatusMessage == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.uploadStatusMessage);
        }
        if (value.uploadStatusTimestamp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.uploadStatusTimestamp);
        }
        if (value.lastUpdatedUploadStatusTimestamp == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.lastUpdatedUploadStatusTimestamp);
        }
        if (value.uploadedTimestamp == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.uploadedTimestamp);
        }
        if (value.firstUploadAttemptTimestamp == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.firstUploadAttemptTimestamp);
        }
        if (value.attemptCount == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.attemptCount);
        }
        // As in the first adapter, the counter at index 29 is always bound, so a row inserted
        // through either path starts with a number there, never NULL.
        stmt.bindLong(29, value.uploadFromSmartCamAttemptCount);
        if (value.networkType == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.networkType);
        }
        if (value.signalStrength == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.signalStrength);
        }
        if (value.networkSubType == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.networkSubType);
        }
        if (value.metadata == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.metadata);
        }
        stmt.bindLong(34, value.fileSize);
        stmt.bindLong(35, value.timeTakenForUpload);
        stmt.bindLong(36, value.totalDataUploadedSize);
        stmt.bindLong(37, value.totalTimeTakenForUpload);
      }
    };
    // The update adapter binds the 37 new values and then the id again for the WHERE clause, 38
    // slots in total.
    this.__updateAdapterOfLMFileInfo = new EntityDeletionOrUpdateAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        // SET includes id itself, and both that value and the WHERE match come from value.id, so
        // the key is written back unchanged. UPDATE OR IGNORE leaves a row alone when its new
        // values would violate a constraint.
        return "UPDATE OR IGNORE `lm_file_info` SET `id` = ?,`file_name` = ?,`file_path` = ?,`device_id` = ?,`upload` = ?,`ready` = ?,`uploaded` = ?,`allow_only_direct_upload` = ?,`timestamp` = ?,`deleted` = ?,`content_type` = ?,`category` = ?,`region_id` = ?,`trip_id` = ?,`dropped` = ?,`media_category` = ?,`target_event_index` = ?,`target_event_key` = ?,`source_type` = ?,`file_index` = ?,`upload_status` = ?,`upload_status_reason` = ?,`upload_status_message` = ?,`upload_status_timestamp` = ?,`last_updated_upload_status_timestamp` = ?,`uploaded_timestamp` = ?,`first_upload_attempt_timestamp` = ?,`attempt_count` = ?,`upload_from_smartcam_attempt_count` = ?,`network_type` = ?,`signal_strength` = ?,`network_sub_type` = ?,`metadata` = ?,`file_size` = ?,`time_taken_for_upload` = ?,`total_data_uploaded_size` = ?,`total_time_taken_for_upload` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // Slots 1 to 37 follow the same order as the insert column list, so all three adapters
        // change together when a column is added.
        if (value.id == 0) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.fileName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileName);
        }
        if (value.filePath == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.filePath);
        }
        if (value.deviceId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.deviceId);
        }
        final int _tmp;
        _tmp = value.upload ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.ready ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.uploaded ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.allowOnlyDirectUpload ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        stmt.bindLong(9, value.timestamp);
        final int _tmp_4;
        _tmp_4 = value.deleted ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        if (value.contentType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.contentType);
        }
        if (value.category == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.category);
        }
        stmt.bindLong(13, value.regionId);
        if (value.tripId == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.tripId);
        }
        final int _tmp_5;
        _tmp_5 = value.dropped ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        stmt.bindLong(16, value.mediaCategory);
        if (value.targetEventIndex == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.targetEventIndex);
        }
        if (value.targetEventKey == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.targetEventKey);
        }
        if (value.sourceType == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.sourceType);
        }
        stmt.bindLong(20, value.fileIndex);
        if (value.uploadStatus == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.uploadStatus);
        }
        if (value.uploadStatusReason == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.uploadStatusReason);
        }
        if (value.uploadStatusMessage == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.uploadStatusMessage);
        }
        if (value.uploadStatusTimestamp == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, value.uploadStatusTimestamp);
        }
        if (value.lastUpdatedUploadStatusTimestamp == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, value.lastUpdatedUploadStatusTimestamp);
        }
        if (value.uploadedTimestamp == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindLong(26, value.uploadedTimestamp);
        }
        if (value.firstUploadAttemptTimestamp == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindLong(27, value.firstUploadAttemptTimestamp);
        }
        if (value.attemptCount == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindLong(28, value.attemptCount);
        }
        stmt.bindLong(29, value.uploadFromSmartCamAttemptCount);
        if (value.networkType == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.networkType);
        }
        if (value.signalStrength == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.signalStrength);
        }
        if (value.networkSubType == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.networkSubType);
        }
        if (value.metadata == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.metadata);
        }
        stmt.bindLong(34, value.fileSize);
        stmt.bindLong(35, value.timeTakenForUpload);
        stmt.bindLong(36, value.totalDataUploadedSize);
        stmt.bindLong(37, value.totalTimeTakenForUpload);
        // Slot 38 is the WHERE id. For a zero id it binds NULL, and id = NULL is never true in
        // SQL, so an entity with id 0 updates no row.
        if (value.id == 0) {
          stmt.bindNull(38);
        } else {
          stmt.bindLong(38, value.id);
        }
      }
    };
    // The shared delete-by-name statement. Its createQuery returns a constant, so every acquire
    // compiles the same text.
    this.__preparedStmtOfDeleteByFileName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The match is exact, so every row carrying this name is deleted, not only the first.
        final String _query = "DELETE FROM lm_file_info WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by file_name and leaves the row in place, changing only dropped.
        final String _query = "UPDATE lm_file_info SET dropped = 1 WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileLocation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite ignores the runs of spaces inside the text. The four ? are reason, message,
        // timestamp, then file_name.
        final String _query = "UPDATE lm_file_info set       upload_status_reason = ?,        upload_status_message = ?,        upload_status_timestamp = ? WHERE  file_name = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFileMetadata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The eleven ? follow this order, with file_name last. The _argIndex values 1 to 11 in
        // updateUploadResult line up with it.
        final String _query = "UPDATE lm_file_info SET    uploaded = ?,        upload_status = ?,        upload_status_reason = ?,        upload_status_message = ?,        upload_status_timestamp = ?,        uploaded_timestamp = ?,        attempt_count = ?,        network_type = ?,        network_sub_type = ?,        signal_strength = ? WHERE  file_name = ? ";
        return _query;
      }
    };
    // Constructed but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lm_file_info SET file_path = ? WHERE file_name = ?";
        return _query;
      }
    };
    // Constructed but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lm_file_info SET timestamp = ? WHERE file_path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // || is SQLite concatenation: a stored message "a" with a bound "b" becomes "ab". If
        // either side is NULL the result is NULL, so a NULL message stays NULL and a null argument
        // clears it.
        final String _query = "update lm_file_info set last_updated_upload_status_timestamp = ?, upload_status_message = upload_status_message || ? where file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDeleted = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets only the upload flag. ready, uploaded and dropped keep their values, so the file
        // counts as uploadable only once those also allow it.
        final String _query = "UPDATE lm_file_info SET upload = 1 WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadedFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row already ready with the same path still counts in the returned total, because
        // SQLite counts every row the WHERE matches, not only rows whose values differ.
        final String _query = "UPDATE lm_file_info SET ready = 1, file_path = ? WHERE file_name = ?";
        return _query;
      }
    };
    // Constructed but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM lm_file_info WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByTripId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose trip_id is NULL are never matched, since trip_id = NULL is never true.
        final String _query = "DELETE FROM lm_file_info WHERE trip_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The same NULL rule applies here: rows with a NULL category are out of reach of this
        // delete.
        final String _query = "DELETE FROM lm_file_info WHERE category = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusForTrip = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The IS NULL guard makes this write-once. A first call with timestamp 500 sets the
        // column, a later call with 900 matches no row, and upload_status is then left unchanged
        // as well.
        final String _query = "UPDATE lm_file_info SET first_upload_attempt_timestamp = ?, upload_status= ? WHERE first_upload_attempt_timestamp IS NULL AND file_name=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUploadSizeAndDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Four ? for the columns in the order listed, then file_name fifth.
        final String _query = "UPDATE lm_file_info SET file_size = ?,   time_taken_for_upload = ?,   total_data_uploaded_size = ?,   total_time_taken_for_upload = ? WHERE file_name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMetadata = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keyed by id, so it reaches a row whatever its file_name is.
        final String _query = "UPDATE lm_file_info SET metadata = ? WHERE id = ?";
        return _query;
      }
    };
    // Constructed but not kept.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE lm_file_info SET upload_from_smartcam_attempt_count = upload_from_smartcam_attempt_count + 1,   network_type = ? WHERE id = ?";
        return _query;
      }
    };
    // These two are instances of LMFileDAO_Impl$13 and LMFileDAO_Impl$15, built on the same
    // database as the inline statements.
    this.__deletionAdapterOfLMFileInfo = new LMFileDAO_Impl$13(__db);
    this.__preparedStmtOfMarkDeletedByName = new LMFileDAO_Impl$15(__db);
    this.__preparedStmtOfResetUploadState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears only the upload flag for the named file. ready, uploaded and the status columns
        // stay as they were, so markForUpload can set the flag again later.
        return "UPDATE lm_file_info SET upload = 0 WHERE file_name = ?";
      }
    };
  }

  // Delegates to updateByFileName with the LMFileDAO_Impl$15 statement, binding fileName as its
  // only argument.
  @Override
  final void markDeleted(final String fileName) {
    updateByFileName(__preparedStmtOfMarkDeletedByName, fileName);
  }

  // Runs the upload = 0 statement for one file name through the same helper. A name with no row
  // changes nothing and raises no error.
  @Override
  final void resetUploadState(final String fileName) {
    updateByFileName(__preparedStmtOfResetUploadState, fileName);
  }

  // The shared path for single-argument statements keyed by file name: bind, run in a transaction,
  // release. The statement passed in must have exactly one ?, since only index 1 is bound.
  private void updateByFileName(SharedSQLiteStatement statement, String fileName) {
    // Room's guard against running this blocking call while a suspending transaction is active. It
    // comes before acquire, so a failed check holds no statement.
    __db.assertNotSuspendingTransaction();
    // acquire hands back the statement's shared compiled copy, or a new one if that copy is
    // already in use. The release below returns it.
    final SupportSQLiteStatement _stmt = statement.acquire();
    // A null name binds NULL, and file_name = NULL matches no row, so the call changes nothing.
    if (fileName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fileName);
    }
    __db.beginTransaction();
    try {
      // The changed-row count is discarded here. markReadyWithPath and updateMetadata use their
      // own bodies when they need it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran, so an exception from
      // executeUpdateDelete rolls the change back. release then frees the statement for the next
      // call.
      __db.endTransaction();
      statement.release(_stmt);
    }
  }

  // Inserts or replaces one entity in its own transaction. On a key collision the old row is
  // removed and all 37 columns come from f, so fields left unset on f overwrite the stored values.
  @Override
  final void insertOrReplaceFileInfo(LMFileInfo f) {
    // The same guard as in updateByFileName. The adapter acquires and releases its own statement
    // inside insert, so no release is needed here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(f) acquires the adapter's statement, binds f through bind, executes it and releases
      // the statement.
      __insertionAdapterOfLMFileInfo.insert(f);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the whole array in one transaction. Entities that collide are skipped by OR IGNORE,
  // and an exception part way through rolls back the ones already written. An empty array writes
  // nothing and still commits.
  @Override
  final void insertFileInfos(LMFileInfo[] files) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(files) reuses one compiled statement for every element, rebinding it each time.
      __insertionAdapterOfLMFileInfo_1.insert(files);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Hands f to the deletion adapter inside a transaction. The changed-row count from handle is not
  // used.
  @Override
  final void deleteFileInfo(LMFileInfo f) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls back.
      __deletionAdapterOfLMFileInfo.handle(f);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row with this exact name in one transaction. A null name deletes nothing.
  @Override
  final void deleteByFileName(final String fileName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFileName.acquire();
    int _argIndex = 1;
    // The null branch exists because bindString takes text only; NULL needs its own bind call.
    if (fileName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fileName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFileName.release(_stmt);
    }
  }

  // Runs the dropped = 1 statement with the argument in its single slot. The row stays in the
  // table and only its dropped flag changes.
  @Override
  final void markDropped(final String destFilePath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTrip.acquire();
    int _argIndex = 1;
    if (destFilePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, destFilePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTrip.release(_stmt);
    }
  }

  // Updates the three upload-status columns of the row whose file_name matches srcFilePath,
  // binding four slots in the order the shared statement's text lists them.
  @Override
  final void updateUploadFailure(final String srcFilePath, final String dstFilePath,
      final String deviceId, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileLocation.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, dstFilePath);
    _argIndex = 2;
    if (deviceId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, deviceId);
    }
    _argIndex = 3;
    // Slot 3 stores timestamp as upload_status_timestamp. Once it differs from
    // last_updated_upload_status_timestamp, the row becomes eligible for the statistics queries
    // again.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 4;
    // Slot 4 is the WHERE file_name. A null srcFilePath binds NULL and updates no row.
    if (srcFilePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, srcFilePath);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileLocation.release(_stmt);
    }
  }

  // Records one upload result on the row whose file_name equals requestId. The eleven slots are
  // filled in the statement's column order, with requestId last.
  @Override
  final void updateUploadResult(final String requestId, final int intentCode,
      final String resultCode, final String reasonCode, final String message, final long timestamp,
      final Long uploadedTimestamp, final long fileSize, final String networkType,
      final String networkSubType, final int signalStrength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFileMetadata.acquire();
    int _argIndex = 1;
    // Slot 1 feeds the uploaded flag. A value of 1 takes the row out of countPendingUploads and
    // the other upload counts, and any nonzero value reads back as true.
    _stmt.bindLong(_argIndex, intentCode);
    _argIndex = 2;
    // Slot 2 stores resultCode as upload_status. null becomes NULL rather than an empty string.
    if (resultCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, resultCode);
    }
    _argIndex = 3;
    // Slots 3 and 4 take reasonCode and message into the reason and message columns. Each has its
    // own null branch.
    if (reasonCode == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, reasonCode);
    }
    _argIndex = 4;
    if (message == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, message);
    }
    _argIndex = 5;
    // Slot 5 writes upload_status_timestamp, the column the statistics queries compare with
    // last_updated_upload_status_timestamp. For example, writing 800 over a row whose last-updated
    // stamp is 700 makes the row pending again.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 6;
    // uploadedTimestamp is a boxed Long, so null clears uploaded_timestamp to NULL instead of
    // writing 0.
    if (uploadedTimestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, uploadedTimestamp);
    }
    _argIndex = 7;
    _stmt.bindLong(_argIndex, fileSize);
    _argIndex = 8;
    // Slots 8 and 9 hold the two network descriptors. Each is stored as NULL when null.
    if (networkType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, networkType);
    }
    _argIndex = 9;
    if (networkSubType == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, networkSubType);
    }
    _argIndex = 10;
    // signalStrength is a primitive int here, so this call always writes a number, even 0.
    _stmt.bindLong(_argIndex, signalStrength);
    _argIndex = 11;
    // requestId is the WHERE file_name. With null, no row matches and nothing is written.
    if (requestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, requestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFileMetadata.release(_stmt);
    }
  }

  // Stamps last_updated_upload_status_timestamp and appends uploadStatus to the stored message for
  // the row whose file_name equals requestId. If upload_status_timestamp is 700 and 700 is passed,
  // the two columns become equal: the row leaves getTripFilesPendingStats and the statistics
  // queries, and can now qualify in getStaleUploadedFiles and getDeletableFiles.
  @Override
  final void updateLastUpdatedStatus(final String requestId, final long timestamp,
      final String uploadStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadStatus.acquire();
    int _argIndex = 1;
    // Slot 1 is the new last-updated stamp. Writing the same value twice still counts the row as
    // changed.
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // A null uploadStatus binds NULL, and concatenating NULL gives NULL, so the stored message is
    // cleared rather than left alone.
    if (uploadStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uploadStatus);
    }
    _argIndex = 3;
    // Slot 3 selects the row by file_name. A null requestId matches nothing.
    if (requestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, requestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadStatus.release(_stmt);
    }
  }

  // Runs the upload = 1 statement with the argument as its only bound value, in one transaction.
  // The changed-row count is discarded.
  @Override
  final void markForUpload(final String tripId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDeleted.acquire();
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    __db.beginTransaction();
    try {
      // A matched row that already has upload = 1 is rewritten with the same value; nothing else
      // on it changes.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkDeleted.release(_stmt);
    }
  }

  // Runs the ready = 1 statement with both arguments bound in the order shown. It returns how many
  // rows the UPDATE matched, which is 0 when nothing matched.
  @Override
  final int markReadyWithPath(final String srcFilePath, final String tripId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadedFlag.acquire();
    int _argIndex = 1;
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    _argIndex = 2;
    if (srcFilePath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, srcFilePath);
    }
    __db.beginTransaction();
    try {
      // The count is read before setTransactionSuccessful. The return inside try still passes
      // through finally, so the transaction ends and the statement is released before the caller
      // sees the value.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadedFlag.release(_stmt);
    }
  }

  // Deletes every file row of one trip in a single transaction. A null tripId deletes nothing.
  @Override
  final void deleteByTripId(final String tripId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTripId.acquire();
    int _argIndex = 1;
    // Binding NULL here compares trip_id = NULL, which is never true, so rows with a NULL trip_id
    // stay even when null is passed.
    if (tripId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tripId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTripId.release(_stmt);
    }
  }

  // Deletes every row whose category matches, in one transaction.
  @Override
  final void deleteByCategory(final String category) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCategory.acquire();
    int _argIndex = 1;
    // category goes straight to bindString with no null branch, unlike most string arguments in
    // this class.
    _stmt.bindString(_argIndex, category);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCategory.release(_stmt);
    }
  }

  // Records the first attempt on the row whose file_name equals requestId. Later calls leave the
  // row untouched once first_upload_attempt_timestamp is set, including its upload_status.
  @Override
  final void setFirstUploadAttempt(final String requestId, final long timestamp,
      final String uploadStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusForTrip.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // uploadStatus has no null branch and goes straight to bindString.
    _stmt.bindString(_argIndex, uploadStatus);
    _argIndex = 3;
    // requestId fills the file_name slot. A null value matches nothing.
    if (requestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, requestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatusForTrip.release(_stmt);
    }
  }

  // Public, unlike the other overrides here. It overwrites the four size and duration columns of
  // the row whose file_name equals requestId, with the long arguments bound to slots 1 to 4 in
  // declaration order.
  @Override
  public final void updateUploadSizeAndDuration(final String requestId, final long intentCode,
      final long file_index, final long uploadedTimestamp, final long timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadSizeAndDuration.acquire();
    int _argIndex = 1;
    // All four values are primitives, so none of these columns can be set to NULL through this
    // method.
    _stmt.bindLong(_argIndex, intentCode);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, file_index);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, uploadedTimestamp);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, timestamp);
    _argIndex = 5;
    // Slot 5 is the file_name match. A null requestId updates no row.
    if (requestId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, requestId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUploadSizeAndDuration.release(_stmt);
    }
  }

  // Replaces metadata on the row with the given id and returns the number of rows matched: 0 when
  // no row has that id.
  @Override
  final int updateMetadata(final long fileIdentifier, final String metadata) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMetadata.acquire();
    int _argIndex = 1;
    if (metadata == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, metadata);
    }
    _argIndex = 2;
    // The id is bound second because the WHERE clause follows the SET value in the SQL text.
    _stmt.bindLong(_argIndex, fileIdentifier);
    __db.beginTransaction();
    try {
      // The count is captured before the transaction is marked successful. An exception from the
      // UPDATE skips the return and rolls back.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMetadata.release(_stmt);
    }
  }

  // Returns the first row whose file_name equals fileName, or null when none does. All 37 columns
  // are copied into a fresh LMFileInfo.
  @Override
  final LMFileInfo getFileByName(final String fileName) {
    // LIMIT 1 with no ORDER BY: if several rows share the name, SQL does not fix which one comes
    // back.
    final String _sql = "SELECT * FROM   lm_file_info WHERE  file_name = ? LIMIT  1 ";
    // acquire takes a pooled query object sized for one argument. The release in the finally block
    // returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. file_name = NULL never matches, so the method returns null.
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the bound query on __db and returns the cursor that the finally block
    // closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, by name, before any row is read.
      // getColumnIndexOrThrow throws if a name is missing, so a renamed column fails here rather
      // than reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final LMFileInfo _result;
      // moveToFirst is false on an empty result, and the method then returns null rather than an
      // empty object.
      if(_cursor.moveToFirst()) {
        _result = new LMFileInfo();
        // id is read with getLong and no isNull check, unlike the boxed fields further down.
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.fileName = _cursor.getString(_cursorIndexOfFileName);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        // != 0 maps a stored 1 to true and 0 to false, the inverse of the 1/0 binding in the
        // insert adapters.
        _result.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _result.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _result.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _result.allowOnlyDirectUpload = _tmp_3 != 0;
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _result.deleted = _tmp_4 != 0;
        _result.contentType = _cursor.getString(_cursorIndexOfContentType);
        _result.category = _cursor.getString(_cursorIndexOfCategory);
        // Primitive fields such as regionId are read with getInt directly and have no isNull
        // branch.
        _result.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _result.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _result.dropped = _tmp_5 != 0;
        _result.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        // Boxed fields test isNull first, so a stored NULL comes back as null rather than as a
        // number.
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _result.targetEventIndex = null;
        } else {
          _result.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _result.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _result.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _result.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _result.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _result.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _result.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _result.uploadStatusTimestamp = null;
        } else {
          _result.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _result.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _result.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _result.uploadedTimestamp = null;
        } else {
          _result.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _result.firstUploadAttemptTimestamp = null;
        } else {
          _result.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _result.attemptCount = null;
        } else {
          _result.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        // This counter is primitive on the object as well as in the adapters, so it is read
        // without an isNull test.
        _result.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _result.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _result.signalStrength = null;
        } else {
          _result.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _result.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        // metadata comes back as the stored text. getString returns null for a NULL column, which
        // matches how the adapters bind a null field.
        _result.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _result.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _result.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _result.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose category equals the argument, in no fixed order, each as a fresh
  // LMFileInfo. An unknown category yields an empty list, not null.
  @Override
  final List<LMFileInfo> getFilesByCategory(final String category) {
    final String _sql = "SELECT * FROM   lm_file_info WHERE  category = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // category is bound with bindString and no null branch, unlike fileName in getFileByName.
    _statement.bindString(_argIndex, category);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      // The list is presized to the cursor's row count, so adding the rows needs no growth.
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // moveToNext starts from before the first row and visits each row once. An empty cursor
      // skips the loop and returns the empty list.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts files flagged for upload that are neither uploaded nor dropped, whatever their ready
  // flag or retry schedule. Rows with (upload, uploaded, dropped) of (1,0,0), (1,1,0) and (1,0,1)
  // give a count of 1.
  @Override
  final int countPendingUploads() {
    // COUNT(file_name) skips rows whose file_name is NULL.
    final String _sql = "SELECT COUNT(file_name) FROM lm_file_info WHERE upload = 1 AND uploaded = 0 AND dropped = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT with no GROUP BY always yields one row, so the 0 branch covers only an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts like countPendingUploads but leaves out files whose failure record is scheduled after
  // timestamp. A file with next_attempt_timestamp 2000 counts at 2000 or later but not at 1999,
  // and a file with no failure record always counts.
  @Override
  final int countRetryableFiles(final long timestamp) {
    // The LEFT JOIN keeps lm_file_info rows that have no matching request_id. For them request_id
    // is NULL, which the first test accepts.
    final String _sql = "SELECT COUNT(file_name) FROM lm_file_info LEFT JOIN failed_http_request ON lm_file_info.file_name = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND upload = 1 AND uploaded = 0 AND dropped = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single ? is the next-attempt comparison. Equality passes, because the test is <=.
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Adds ready = 1 to the retry test of countRetryableFiles, so a file still waiting for
  // markReadyWithPath is left out.
  @Override
  final int countUploadableFiles(final long timestamp) {
    // The count names lm_file_info.file_name explicitly, so it does not depend on which joined
    // table an unqualified name would resolve to.
    final String _sql = "SELECT COUNT(lm_file_info.file_name) FROM lm_file_info LEFT JOIN failed_http_request ON lm_file_info.file_name = failed_http_request.request_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp <= ?) AND upload = 1 AND ready = 1 AND uploaded = 0 AND dropped = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most 10 files that are flagged, ready, not uploaded, not dropped and not scheduled
  // for a later retry, with the fewest attempts first.
  @Override
  final List<LMFileInfo> getUploadableFiles(final long timestamp) {
    // GROUP BY file_name returns one row per file name even when the LEFT JOIN matches several
    // failure records. ORDER BY attempt_count ASC puts NULL counts first, then 0, 1 and so on, and
    // ties have no fixed order.
    final String _sql = "SELECT lm_file_info.* FROM   lm_file_info        LEFT JOIN failed_http_request               ON lm_file_info.file_name = failed_http_request.request_id WHERE  ( failed_http_request.request_id IS NULL           OR failed_http_request.next_attempt_timestamp <= ?        )        AND upload = 1        AND ready = 1        AND uploaded = 0        AND dropped = 0 GROUP  BY file_name ORDER BY attempt_count ASC LIMIT  ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timestamp);
    _argIndex = 2;
    // The literal 10 fills the LIMIT slot, so each call returns up to ten rows however many
    // qualify.
    _statement.bindLong(_argIndex, 10);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // lm_file_info.* limits the cursor to this table's columns, so names such as id resolve to
      // lm_file_info and not to failed_http_request.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // Rows arrive in attempt_count order and the list keeps that order, so index 0 holds a file
      // with the lowest count.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns one UploadStatsData per trip whose files are ready for a statistics report, carrying
  // only the trip_id. Both ? receive the same long argument, which the query compares with
  // timestamp columns.
  @Override
  final List<UploadStatsData> getUploadStatsData(final long tripId) {
    // A file row qualifies when its trip_metadata row has should_upload_post_upload_stats = 1 and
    // upload_state != 0, the file has upload = 1, both target_event columns are set and its two
    // status timestamps differ. Its trip must also have no flagged, unuploaded, undropped file
    // left, or the argument must exceed upload_status_timestamp + 3600000. Finally, no statistics
    // failure may be due later, and its target event or path file must be marked uploaded.
    final String _sql = "SELECT lm_file_info.trip_id, upload_state FROM   lm_file_info INNER JOIN trip_metadata    ON trip_metadata.id = lm_file_info.trip_id    AND trip_metadata.should_upload_post_upload_stats = 1    AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )    AND lm_file_info.target_event_index IS NOT NULL    AND lm_file_info.target_event_key IS NOT NULL    AND lm_file_info.upload = 1    AND  trip_metadata.upload_state != 0 INNER JOIN trip    ON trip.trip_id = lm_file_info.trip_id    AND (trip.trip_id not in (SELECT trip_id                 FROM   lm_file_info                 WHERE  lm_file_info.upload = 1                        AND lm_file_info.trip_id is not null                        AND lm_file_info.uploaded = 0                        AND lm_file_info.dropped = 0                 GROUP  BY trip_id)        OR (? > (lm_file_info.upload_status_timestamp + 3600000)))LEFT JOIN failed_http_request    ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id )  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) WHERE  ( failed_http_request.request_id IS NULL OR ? > failed_http_request.next_attempt_timestamp )    AND (events.uploaded = 1 OR route_file_info.uploaded = 1) GROUP  BY lm_file_info.trip_id ";
    // The failure lookup builds its key by concatenation: a trip "T1" is matched against
    // request_id "uploadStatistics_T1".
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // In the first slot, with upload_status_timestamp 10000, the trip test's second branch needs a
    // bound value above 3610000. At exactly 3610000 it fails, because the comparison is strict.
    _statement.bindLong(_argIndex, tripId);
    _argIndex = 2;
    // The same value serves the failure test, which passes only when it is strictly greater than
    // next_attempt_timestamp, unlike the <= used in the upload counts.
    _statement.bindLong(_argIndex, tripId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // lm_file_info.trip_id is qualified in the SELECT because trip and other joined tables also
      // have a trip_id column. The cursor still names the column trip_id.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      // upload_state is unqualified, so exactly one joined table may hold a column of that name;
      // otherwise SQLite rejects the query as ambiguous.
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final List<UploadStatsData> _result = new ArrayList<UploadStatsData>(_cursor.getCount());
      // GROUP BY lm_file_info.trip_id yields one row per trip, so each trip appears once in the
      // list.
      while(_cursor.moveToNext()) {
        final UploadStatsData _item;
        _item = new UploadStatsData();
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _cursor.getInt(_cursorIndexOfUploadState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The same query with LIMIT 1, so the list holds zero or one trip. With no ORDER BY, which
  // qualifying trip comes back is not fixed.
  @Override
  final List<UploadStatsData> getFirstUploadStatsData(final long tripId) {
    // The text matches getUploadStatsData apart from the trailing limit 1. A change to one set of
    // conditions without the other would make the single-trip and all-trip answers disagree.
    final String _sql = "SELECT lm_file_info.trip_id, upload_state FROM   lm_file_info INNER JOIN trip_metadata    ON trip_metadata.id = lm_file_info.trip_id    AND trip_metadata.should_upload_post_upload_stats = 1    AND ( lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp )    AND lm_file_info.target_event_index IS NOT NULL    AND lm_file_info.target_event_key IS NOT NULL    AND lm_file_info.upload = 1    AND  trip_metadata.upload_state != 0 INNER JOIN trip    ON trip.trip_id = lm_file_info.trip_id    AND (trip.trip_id not in (SELECT trip_id                 FROM   lm_file_info                 WHERE  lm_file_info.upload = 1                        AND lm_file_info.trip_id is not null                        AND lm_file_info.uploaded = 0                        AND lm_file_info.dropped = 0                 GROUP  BY trip_id)        OR (? > (lm_file_info.upload_status_timestamp + 3600000)))LEFT JOIN failed_http_request    ON (failed_http_request.request_id = 'uploadStatistics_' || lm_file_info.trip_id )  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) WHERE  ( failed_http_request.request_id IS NULL OR ? > failed_http_request.next_attempt_timestamp )    AND (events.uploaded = 1 OR route_file_info.uploaded = 1) GROUP  BY lm_file_info.trip_id  limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, tripId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_state");
      final List<UploadStatsData> _result = new ArrayList<UploadStatsData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadStatsData _item;
        _item = new UploadStatsData();
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        _cursor.getInt(_cursorIndexOfUploadState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to 500 files of one trip whose status changed since the last statistics stamp and
  // whose target event or path file is marked uploaded.
  @Override
  final List<LMFileInfo> getTripFilesPendingStats(final String trip_id) {
    // The inner select narrows lm_file_info to the trip first and is aliased back to lm_file_info,
    // so the outer joins use the same names. A NULL last-updated stamp qualifies through IS NULL:
    // status 500 with NULL passes, 500 with 500 fails, and NULL with 400 fails because NULL != 400
    // is unknown.
    final String _sql = "select lm_file_info.* from (select * from lm_file_info where trip_id = ?) as lm_file_info  LEFT JOIN events ON (events.trip_id = lm_file_info.trip_id AND events.event_index = lm_file_info.target_event_index AND (lm_file_info.category != 'pathInfo') )  LEFT JOIN route_file_info ON (route_file_info.trip_id = lm_file_info.trip_id AND lm_file_info.category = 'pathInfo' AND route_file_info.file_index = lm_file_info.target_event_index AND route_file_info.name = lm_file_info.file_name) where lm_file_info.upload = 1    and lm_file_info.target_event_index is not null    and lm_file_info.target_event_key is not null    and (lm_file_info.last_updated_upload_status_timestamp is null        or lm_file_info.upload_status_timestamp != lm_file_info.last_updated_upload_status_timestamp)   and (events.uploaded = 1 or route_file_info.uploaded = 1) limit 500";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null trip_id binds NULL, the inner select matches nothing, and the list is empty.
    if (trip_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, trip_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The outer select takes lm_file_info.* from the aliased subquery, so events and
      // route_file_info columns never reach the cursor and each lookup finds a single match.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // The query has no ORDER BY, so the list follows SQLite's scan order. LIMIT 500 caps its
      // size.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose own timestamp is strictly below the cutoff, regardless of flags or
  // trips. A row whose timestamp equals the cutoff is left out.
  @Override
  final List<LMFileInfo> getFilesOlderThan(final long cutoffTimestamp) {
    // There is no join, so a file's trip start time plays no part here, unlike in the trip-joined
    // cutoff queries below.
    final String _sql = "SELECT lm_file_info.* FROM   lm_file_info WHERE  lm_file_info.timestamp < ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // There is no LIMIT, so the list holds every qualifying row at once.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns uploaded files in the listed media categories that are older than the cutoff, by trip
  // start or by their own timestamp, and have no statistics work left.
  @Override
  final List<LMFileInfo> getStaleUploadedFiles(final long cutoffTimestamp, final int[] mediaCategories) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("lm_file_info.*");
    // LEFT JOIN trip keeps files that have no trip row. For them trip_start_time is NULL, so only
    // the own-timestamp test can select them. With cutoff 1000, a file stamped 1500 on a trip
    // started at 800 qualifies, but the same file without a trip does not.
    _stringBuilder.append(" FROM   lm_file_info        LEFT JOIN trip               ON lm_file_info.trip_id = trip.trip_id WHERE  ( trip.trip_start_time < ");
    _stringBuilder.append("?");
    _stringBuilder.append("           OR lm_file_info.timestamp < ");
    _stringBuilder.append("?");
    // uploaded = 1 comes first among the flag tests. Files still pending upload never appear,
    // whatever their age.
    _stringBuilder.append(" )        AND lm_file_info.uploaded = 1        AND lm_file_info.media_category in (");
    // One category placeholder per array element; every element is bound.
    final int _inputSize = mediaCategories.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // A file is treated as done with statistics when either target_event column is NULL or both
    // status timestamps are equal. Two NULL timestamps are not equal in SQL, so such a file
    // qualifies only through a NULL target column.
    _stringBuilder.append(")        AND ( ( lm_file_info.target_event_index IS NULL                 OR lm_file_info.target_event_key IS NULL )               OR lm_file_info.upload_status_timestamp =                  lm_file_info.last_updated_upload_status_timestamp ) ");
    final String _sql = _stringBuilder.toString();
    // The pooled query is sized to 2 plus the number of categories, so every ? has a slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2 + _inputSize);
    int _argIndex = 1;
    // The same cutoff goes into both time tests, trip start and own timestamp.
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 3;
    // Category values start at index 3 and follow array order. For {2, 5} the SQL ends in "in
    // (?,?)", with 2 at index 3 and 5 at index 4.
    for (int _item : mediaCategories) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // _item_1 is the row object because _item already names the category loop variable above.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item_1;
        _item_1 = new LMFileInfo();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item_1.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item_1.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item_1.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item_1.allowOnlyDirectUpload = _tmp_3 != 0;
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item_1.deleted = _tmp_4 != 0;
        _item_1.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item_1.category = _cursor.getString(_cursorIndexOfCategory);
        _item_1.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item_1.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item_1.dropped = _tmp_5 != 0;
        _item_1.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item_1.targetEventIndex = null;
        } else {
          _item_1.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item_1.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item_1.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item_1.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item_1.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item_1.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item_1.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item_1.uploadStatusTimestamp = null;
        } else {
          _item_1.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item_1.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item_1.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item_1.uploadedTimestamp = null;
        } else {
          _item_1.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item_1.firstUploadAttemptTimestamp = null;
        } else {
          _item_1.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item_1.attemptCount = null;
        } else {
          _item_1.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item_1.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item_1.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item_1.signalStrength = null;
        } else {
          _item_1.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item_1.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item_1.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item_1.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item_1.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item_1.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getFilesOlderThan, but limited to the given media categories. There is no trip join, so
  // only each file's own timestamp is compared.
  @Override
  final List<LMFileInfo> getFilesOlderThanInCategories(final long cutoffTimestamp,
      final int[] mediaCategories) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" from lm_file_info where timestamp < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and media_category in (");
    // One category placeholder per array element; every element is bound.
    final int _inputSize = mediaCategories.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for the cutoff plus one per category, so categories start at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1 + _inputSize);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 2;
    // For {7} the SQL ends in "media_category in (?)", and index 2 receives 7.
    for (int _item : mediaCategories) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // Rows are built the same way as in the other full-row reads, so every field, boxed or
      // primitive, is filled for each match.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item_1;
        _item_1 = new LMFileInfo();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item_1.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item_1.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item_1.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item_1.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item_1.allowOnlyDirectUpload = _tmp_3 != 0;
        _item_1.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item_1.deleted = _tmp_4 != 0;
        _item_1.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item_1.category = _cursor.getString(_cursorIndexOfCategory);
        _item_1.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item_1.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item_1.dropped = _tmp_5 != 0;
        _item_1.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item_1.targetEventIndex = null;
        } else {
          _item_1.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item_1.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item_1.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item_1.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item_1.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item_1.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item_1.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item_1.uploadStatusTimestamp = null;
        } else {
          _item_1.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item_1.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item_1.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item_1.uploadedTimestamp = null;
        } else {
          _item_1.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item_1.firstUploadAttemptTimestamp = null;
        } else {
          _item_1.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item_1.attemptCount = null;
        } else {
          _item_1.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item_1.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item_1.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item_1.signalStrength = null;
        } else {
          _item_1.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item_1.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item_1.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item_1.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item_1.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item_1.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item_1.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns uploaded files already flagged deleted that are older than the cutoff and done with
  // statistics. Unlike getStaleUploadedFiles, it applies no category filter.
  @Override
  final List<LMFileInfo> getDeletableFiles(final long cutoffTimestamp) {
    // deleted = 1 is the only difference in the flag tests from getStaleUploadedFiles. The
    // trip-start and own-timestamp branches and the statistics test are the same.
    final String _sql = "SELECT lm_file_info.* FROM   lm_file_info        LEFT JOIN trip               ON lm_file_info.trip_id = trip.trip_id WHERE  ( trip.trip_start_time < ?           OR lm_file_info.timestamp < ? )        AND lm_file_info.uploaded = 1        AND lm_file_info.deleted = 1        AND ( ( lm_file_info.target_event_index IS NULL                 OR lm_file_info.target_event_key IS NULL )               OR lm_file_info.upload_status_timestamp =                  lm_file_info.last_updated_upload_status_timestamp ) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // Each returned row has deleted = true and uploaded = true, because the query requires both.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns uploaded files not yet flagged deleted and older than the cutoff, with no statistics
  // or category test. It covers deleted = 0 where getDeletableFiles covers deleted = 1, though
  // that method also applies the statistics test.
  @Override
  final List<LMFileInfo> getUploadedNotDeleted(final long cutoffTimestamp) {
    // Both ? take the cutoff. A file on a trip that started before it qualifies even if the file's
    // own timestamp is later.
    final String _sql = "SELECT lm_file_info.* FROM   lm_file_info        LEFT JOIN trip               ON lm_file_info.trip_id = trip.trip_id WHERE  ( trip.trip_start_time < ?           OR lm_file_info.timestamp < ? )        AND lm_file_info.uploaded = 1        AND lm_file_info.deleted = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // Each returned row has uploaded = true and deleted = false, because the query requires
      // both.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with upload = 0 that are older than the cutoff by trip start or by their own
  // timestamp. ready, uploaded and dropped are not consulted.
  @Override
  final List<LMFileInfo> getNotUploadedOlderThan(final long cutoffTimestamp) {
    // The upload test stands outside the OR group, so it applies to both time branches. A file
    // with upload = 1 never appears, however old it is.
    final String _sql = "SELECT lm_file_info.* FROM   lm_file_info        LEFT JOIN trip               ON lm_file_info.trip_id = trip.trip_id WHERE  lm_file_info.upload = 0        AND ( trip.trip_start_time < ?               OR lm_file_info.timestamp < ? ) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, cutoffTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
      final int _cursorIndexOfReady = CursorUtil.getColumnIndexOrThrow(_cursor, "ready");
      final int _cursorIndexOfUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded");
      final int _cursorIndexOfAllowOnlyDirectUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "allow_only_direct_upload");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "region_id");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "trip_id");
      final int _cursorIndexOfDropped = CursorUtil.getColumnIndexOrThrow(_cursor, "dropped");
      final int _cursorIndexOfMediaCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "media_category");
      final int _cursorIndexOfTargetEventIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_index");
      final int _cursorIndexOfTargetEventKey = CursorUtil.getColumnIndexOrThrow(_cursor, "target_event_key");
      final int _cursorIndexOfSourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "source_type");
      final int _cursorIndexOfFileIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "file_index");
      final int _cursorIndexOfUploadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status");
      final int _cursorIndexOfUploadStatusReason = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_reason");
      final int _cursorIndexOfUploadStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_message");
      final int _cursorIndexOfUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_status_timestamp");
      final int _cursorIndexOfLastUpdatedUploadStatusTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated_upload_status_timestamp");
      final int _cursorIndexOfUploadedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "uploaded_timestamp");
      final int _cursorIndexOfFirstUploadAttemptTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "first_upload_attempt_timestamp");
      final int _cursorIndexOfAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "attempt_count");
      final int _cursorIndexOfUploadFromSmartCamAttemptCount = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_from_smartcam_attempt_count");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfNetworkSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_sub_type");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
      final int _cursorIndexOfTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "time_taken_for_upload");
      final int _cursorIndexOfTotalDataUploadedSize = CursorUtil.getColumnIndexOrThrow(_cursor, "total_data_uploaded_size");
      final int _cursorIndexOfTotalTimeTakenForUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_time_taken_for_upload");
      final List<LMFileInfo> _result = new ArrayList<LMFileInfo>(_cursor.getCount());
      // Every returned row has upload = false.
      while(_cursor.moveToNext()) {
        final LMFileInfo _item;
        _item = new LMFileInfo();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.fileName = _cursor.getString(_cursorIndexOfFileName);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfUpload);
        _item.upload = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfReady);
        _item.ready = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUploaded);
        _item.uploaded = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowOnlyDirectUpload);
        _item.allowOnlyDirectUpload = _tmp_3 != 0;
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfDeleted);
        _item.deleted = _tmp_4 != 0;
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _item.regionId = _cursor.getInt(_cursorIndexOfRegionId);
        _item.tripId = _cursor.getString(_cursorIndexOfTripId);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfDropped);
        _item.dropped = _tmp_5 != 0;
        _item.mediaCategory = _cursor.getInt(_cursorIndexOfMediaCategory);
        if (_cursor.isNull(_cursorIndexOfTargetEventIndex)) {
          _item.targetEventIndex = null;
        } else {
          _item.targetEventIndex = _cursor.getInt(_cursorIndexOfTargetEventIndex);
        }
        _item.targetEventKey = _cursor.getString(_cursorIndexOfTargetEventKey);
        _item.sourceType = _cursor.getString(_cursorIndexOfSourceType);
        _item.fileIndex = _cursor.getInt(_cursorIndexOfFileIndex);
        _item.uploadStatus = _cursor.getString(_cursorIndexOfUploadStatus);
        _item.uploadStatusReason = _cursor.getString(_cursorIndexOfUploadStatusReason);
        _item.uploadStatusMessage = _cursor.getString(_cursorIndexOfUploadStatusMessage);
        if (_cursor.isNull(_cursorIndexOfUploadStatusTimestamp)) {
          _item.uploadStatusTimestamp = null;
        } else {
          _item.uploadStatusTimestamp = _cursor.getLong(_cursorIndexOfUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfLastUpdatedUploadStatusTimestamp)) {
          _item.lastUpdatedUploadStatusTimestamp = null;
        } else {
          _item.lastUpdatedUploadStatusTimestamp = _cursor.getLong(_cursorIndexOfLastUpdatedUploadStatusTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfUploadedTimestamp)) {
          _item.uploadedTimestamp = null;
        } else {
          _item.uploadedTimestamp = _cursor.getLong(_cursorIndexOfUploadedTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfFirstUploadAttemptTimestamp)) {
          _item.firstUploadAttemptTimestamp = null;
        } else {
          _item.firstUploadAttemptTimestamp = _cursor.getLong(_cursorIndexOfFirstUploadAttemptTimestamp);
        }
        if (_cursor.isNull(_cursorIndexOfAttemptCount)) {
          _item.attemptCount = null;
        } else {
          _item.attemptCount = _cursor.getInt(_cursorIndexOfAttemptCount);
        }
        _item.uploadFromSmartCamAttemptCount = _cursor.getInt(_cursorIndexOfUploadFromSmartCamAttemptCount);
        _item.networkType = _cursor.getString(_cursorIndexOfNetworkType);
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _item.signalStrength = null;
        } else {
          _item.signalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.networkSubType = _cursor.getString(_cursorIndexOfNetworkSubType);
        _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        _item.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
        _item.timeTakenForUpload = _cursor.getLong(_cursorIndexOfTimeTakenForUpload);
        _item.totalDataUploadedSize = _cursor.getLong(_cursorIndexOfTotalDataUploadedSize);
        _item.totalTimeTakenForUpload = _cursor.getLong(_cursorIndexOfTotalTimeTakenForUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets upload = 1 on the trip's files whose target_event_index is in the array and returns the
  // number of rows matched.
  @Override
  final int markUploadByTripEvents(final String trip_id, final int[] event_indices) {
    __db.assertNotSuspendingTransaction();
    // The SQL is rebuilt on each call because the placeholder count follows the array length,
    // which is why this method compiles its own statement instead of using a shared one.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE lm_file_info SET upload = 1 WHERE trip_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND target_event_index IN (");
    // For {4, 9} the SQL ends in "IN (?,?)": the trip goes to index 1, 4 to index 2 and 9 to index
    // 3.
    final int _inputSize = event_indices.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // compileStatement prepares this call's text directly on the database. Unlike the shared
    // statements, nothing else reuses it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // A null trip_id binds NULL, so no row matches and the method returns 0.
    if (trip_id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, trip_id);
    }
    _argIndex = 2;
    for (int _item : event_indices) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Files whose target_event_index is NULL never match the IN list, so only files tied to a
      // listed event are flagged and counted.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
