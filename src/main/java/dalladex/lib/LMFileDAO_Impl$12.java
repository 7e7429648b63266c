/*
 * Writes a whole LMFileInfo object as one row of lm_file_info using INSERT OR IGNORE. If the row
 * would clash with an existing key, nothing is written and the stored row stays as it was.
 * EntityInsertionAdapter prepares the SQL from createQuery and calls bind for each entity. bind
 * fills all 37 placeholders in column order, mapping booleans to 0 or 1 and null references to
 * NULL.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Apart from OR IGNORE in place of OR REPLACE, the query and binding match the replace adapter, so
 * any column change has to be made in both.
 */
final class LMFileDAO_Impl$12 extends EntityInsertionAdapter<LMFileInfo> {
    LMFileDAO_Impl$12(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public final String createQuery() {
        // Column order and placeholder order must stay in step: 37 names, 37 question marks and
        // bind indexes 1 to 37. For example, file_index is the 20th column and binds at 20.
        return "INSERT OR IGNORE INTO `lm_file_info` (`id`,`file_name`,`file_path`,`device_id`,`upload`,`ready`,`uploaded`,`allow_only_direct_upload`,`timestamp`,`deleted`,`content_type`,`category`,`region_id`,`trip_id`,`dropped`,`media_category`,`target_event_index`,`target_event_key`,`source_type`,`file_index`,`upload_status`,`upload_status_reason`,`upload_status_message`,`upload_status_timestamp`,`last_updated_upload_status_timestamp`,`uploaded_timestamp`,`first_upload_attempt_timestamp`,`attempt_count`,`upload_from_smartcam_attempt_count`,`network_type`,`signal_strength`,`network_sub_type`,`metadata`,`file_size`,`time_taken_for_upload`,`total_data_uploaded_size`,`total_time_taken_for_upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // id is bound with no null check.
        stmt.bindLong(1, (long) value.id);
        // Nullable strings are checked first because bindString does not take null. A null
        // fileName stores NULL in column 2.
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
        // Each boolean flag becomes 1 for true or 0 for false. For instance, deleted=false stores
        // 0.
        stmt.bindLong(5, value.upload ? 1 : 0);
        stmt.bindLong(6, value.ready ? 1 : 0);
        stmt.bindLong(7, value.uploaded ? 1 : 0);
        stmt.bindLong(8, value.allowOnlyDirectUpload ? 1 : 0);
        // timestamp always binds its long value.
        stmt.bindLong(9, value.timestamp);
        stmt.bindLong(10, value.deleted ? 1 : 0);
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
        stmt.bindLong(13, (long) value.regionId);
        if (value.tripId == null) {
            stmt.bindNull(14);
        } else {
            stmt.bindString(14, value.tripId);
        }
        stmt.bindLong(15, value.dropped ? 1 : 0);
        stmt.bindLong(16, (long) value.mediaCategory);
        // targetEventIndex is a boxed Integer. Null stores NULL; otherwise its int value is
        // widened to a long.
        if (value.targetEventIndex == null) {
            stmt.bindNull(17);
        } else {
            stmt.bindLong(17, (long) value.targetEventIndex.intValue());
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
        stmt.bindLong(20, (long) value.fileIndex);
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
        // Optional Long timestamps bind their value, or NULL when not yet set.
        if (value.uploadStatusTimestamp == null) {
            stmt.bindNull(24);
        } else {
            stmt.bindLong(24, value.uploadStatusTimestamp.longValue());
        }
        if (value.lastUpdatedUploadStatusTimestamp == null) {
            stmt.bindNull(25);
        } else {
            stmt.bindLong(25, value.lastUpdatedUploadStatusTimestamp.longValue());
        }
        if (value.uploadedTimestamp == null) {
            stmt.bindNull(26);
        } else {
            stmt.bindLong(26, value.uploadedTimestamp.longValue());
        }
        if (value.firstUploadAttemptTimestamp == null) {
            stmt.bindNull(27);
        } else {
            stmt.bindLong(27, value.firstUploadAttemptTimestamp.longValue());
        }
        // attemptCount here and signalStrength below are nullable counts, while
        // uploadFromSmartCamAttemptCount between them is bound without a check.
        if (value.attemptCount == null) {
            stmt.bindNull(28);
        } else {
            stmt.bindLong(28, (long) value.attemptCount.intValue());
        }
        stmt.bindLong(29, (long) value.uploadFromSmartCamAttemptCount);
        if (value.networkType == null) {
            stmt.bindNull(30);
        } else {
            stmt.bindString(30, value.networkType);
        }
        if (value.signalStrength == null) {
            stmt.bindNull(31);
        } else {
            stmt.bindLong(31, (long) value.signalStrength.intValue());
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
        // File size and upload-timing fields always bind numbers, so none of these columns can
        // receive NULL here.
        stmt.bindLong(34, value.fileSize);
        stmt.bindLong(35, value.timeTakenForUpload);
        stmt.bindLong(36, value.totalDataUploadedSize);
        stmt.bindLong(37, value.totalTimeTakenForUpload);
    }
}
