/*
 * Binds a DVRRequest to a 29-column insert into dvr_request so Room can store it. Room calls
 * createQuery for the SQL and then bind for each entity. bind fills placeholders 1 to 29 in the
 * same order as the column list, so adding or moving a column means changing both together.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class DvrRequestInsertionAdapter extends EntityInsertionAdapter<DVRRequest> {
    DvrRequestInsertionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, fail the statement with
        // an error instead of replacing the row. nullif(?, 0) stores an id of 0 as NULL and any
        // other id as given: id 0 is stored as NULL, and id 42 as 42.
        return "INSERT OR ABORT INTO `dvr_request` (`id`,`notification_id`,`trip_id`,`file_name`,`file_path`,`acc_file_name`,`acc_file_path`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`retry_count`,`message`,`status`,`last_uploaded_status`,`acc_upload_status`,`meta_data`,`event_index`,`video_quality`,`is_timelapse`,`timelapse_capture_interval`,`timelapse_display_interval`,`video_type`,`picture_in_picture_type`,`request_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, DVRRequest request) {
        // The id is always bound, even when it is 0; the nullif in the SQL is what turns 0 into
        // NULL.
        supportSQLiteStatement.bindLong(1, request.id);
        // Each nullable String field is bound with bindNull when null and bindString otherwise, so
        // a missing value is stored as SQL NULL; the same pattern repeats for every String column
        // below.
        if (request.notificationId == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, request.notificationId);
        }
        if (request.tripId == null) {
            supportSQLiteStatement.bindNull(3);
        } else {
            supportSQLiteStatement.bindString(3, request.tripId);
        }
        if (request.fileName == null) {
            supportSQLiteStatement.bindNull(4);
        } else {
            supportSQLiteStatement.bindString(4, request.fileName);
        }
        if (request.filePath == null) {
            supportSQLiteStatement.bindNull(5);
        } else {
            supportSQLiteStatement.bindString(5, request.filePath);
        }
        if (request.accFileName == null) {
            supportSQLiteStatement.bindNull(6);
        } else {
            supportSQLiteStatement.bindString(6, request.accFileName);
        }
        if (request.accFilePath == null) {
            supportSQLiteStatement.bindNull(7);
        } else {
            supportSQLiteStatement.bindString(7, request.accFilePath);
        }
        supportSQLiteStatement.bindLong(8, request.startTime);
        supportSQLiteStatement.bindLong(9, request.endTime);
        // int fields are widened to long for bindLong, which leaves the stored value unchanged.
        supportSQLiteStatement.bindLong(10, (long) request.resolutionId);
        supportSQLiteStatement.bindLong(11, (long) request.bitrate);
        if (request.extraInscription == null) {
            supportSQLiteStatement.bindNull(12);
        } else {
            supportSQLiteStatement.bindString(12, request.extraInscription);
        }
        supportSQLiteStatement.bindLong(13, request.metrics);
        supportSQLiteStatement.bindLong(14, (long) request.timeZoneOffset);
        if (request.timeZoneID == null) {
            supportSQLiteStatement.bindNull(15);
        } else {
            supportSQLiteStatement.bindString(15, request.timeZoneID);
        }
        supportSQLiteStatement.bindLong(16, (long) request.retryCount);
        if (request.message == null) {
            supportSQLiteStatement.bindNull(17);
        } else {
            supportSQLiteStatement.bindString(17, request.message);
        }
        supportSQLiteStatement.bindLong(18, (long) request.status);
        supportSQLiteStatement.bindLong(19, (long) request.last_uploaded_status);
        supportSQLiteStatement.bindLong(20, (long) request.accUploadStatus);
        if (request.metaData == null) {
            supportSQLiteStatement.bindNull(21);
        } else {
            supportSQLiteStatement.bindString(21, request.metaData);
        }
        // eventIndex is a boxed Integer, so null stays NULL in the row instead of becoming 0; any
        // other value is unboxed.
        if (request.eventIndex == null) {
            supportSQLiteStatement.bindNull(22);
        } else {
            supportSQLiteStatement.bindLong(22, (long) request.eventIndex.intValue());
        }
        supportSQLiteStatement.bindLong(23, (long) request.videoQuality);
        // The boolean is stored as 1 for true and 0 for false.
        supportSQLiteStatement.bindLong(24, request.isTimelapse ? 1 : 0);
        supportSQLiteStatement.bindLong(25, request.timelapseCaptureInterval);
        // The display interval is bound as a double, so fractional values are kept.
        supportSQLiteStatement.bindDouble(26, request.timelapseDisplayInterval);
        if (request.videoType == null) {
            supportSQLiteStatement.bindNull(27);
        } else {
            supportSQLiteStatement.bindString(27, request.videoType);
        }
        if (request.pictureInPictureType == null) {
            supportSQLiteStatement.bindNull(28);
        } else {
            supportSQLiteStatement.bindString(28, request.pictureInPictureType);
        }
        if (request.requestType == null) {
            supportSQLiteStatement.bindNull(29);
        } else {
            supportSQLiteStatement.bindString(29, request.requestType);
        }
    }
}
