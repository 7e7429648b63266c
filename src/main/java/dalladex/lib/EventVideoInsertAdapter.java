/*
 * Writes EventVideo entities into event_video with INSERT OR REPLACE, so a row conflicting on a
 * uniqueness constraint replaces the stored one. bind walks twenty-four fields in createQuery's
 * column order, binding absent strings as SQL NULL, integral fields as longs, the flag as 1 or 0
 * and the display interval as a double. file_name is the column that the end-time, generated-flag
 * and delete statements in this package match on.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class EventVideoInsertAdapter  extends EntityInsertionAdapter<EventVideo> {
    EventVideoInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `event_video` (`row_id`,`file_name`,`acc_file_name`,`trip_id`,`stream_file_id`,`start_time`,`end_time`,`resolutionId`,`bitrate`,`extra_inscription`,`metrics`,`time_zone_offset`,`time_zone_id`,`retry_count`,`next_attempt_timestamp`,`event_index`,`video_generated`,`video_delete_time`,`media_category`,`meta_data`,`timelapse_capture_interval`,`timelapse_display_interval`,`type`,`picture_in_picture_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, final EventVideo value) {
        // rowId is bound as given, including 0, so row_id receives exactly the entity's value.
        statement.bindLong(1, value.rowId);
        if (value.fileName == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.fileName);
        }
        if (value.accFileName == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.accFileName);
        }
        if (value.tripId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.tripId);
        }
        if (value.streamFileId == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, value.streamFileId);
        }
        // startTime and endTime are stored unchanged as longs; UpdateEventVideoEndTimeStatement
        // can later overwrite end_time by file_name.
        statement.bindLong(6, value.startTime);
        statement.bindLong(7, value.endTime);
        statement.bindLong(8, value.resolutionId);
        statement.bindLong(9, value.bitrate);
        if (value.extraInscription == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, value.extraInscription);
        }
        statement.bindLong(11, value.metrics);
        statement.bindLong(12, value.timeZoneOffset);
        if (value.timeZoneID == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, value.timeZoneID);
        }
        // the retry_count column holds the mp4 attempt count
        statement.bindLong(14, value.mp4AttemptCount);
        statement.bindLong(15, value.nextAttemptTimestamp);
        statement.bindLong(16, value.eventIndex);
        final int _tmp;
        // videoGenerated becomes 1 or 0, the values MarkEventVideoGeneratedStatement and
        // ClearEventVideoGeneratedStatement set and DeleteGeneratedEventVideoStatement tests.
        _tmp = value.videoGenerated ? 1 : 0;
        statement.bindLong(17, _tmp);
        // DeleteGeneratedEventVideoStatement compares this with a strict less-than: with a cutoff
        // of 1000, a row holding 1000 is kept and one holding 999 is removed.
        statement.bindLong(18, value.videoDeleteTime);
        statement.bindLong(19, value.mediaCategory);
        if (value.metaData == null) {
            statement.bindNull(20);
        } else {
            statement.bindString(20, value.metaData);
        }
        statement.bindLong(21, value.timelapseCaptureInterval);
        // timelapseDisplayInterval is the only value bound with bindDouble, so the column keeps
        // any fractional part.
        statement.bindDouble(22, value.timelapseDisplayInterval);
        if (value.type == null) {
            statement.bindNull(23);
        } else {
            statement.bindString(23, value.type);
        }
        if (value.pictureInPictureType == null) {
            statement.bindNull(24);
        } else {
            statement.bindString(24, value.pictureInPictureType);
        }
    }
}
