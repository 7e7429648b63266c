/*
 * Inserts Event entities into the events table with INSERT OR REPLACE, so a row that breaks a
 * uniqueness constraint replaces the stored row instead of failing. bind copies eleven fields onto
 * the placeholders in the exact column order createQuery lists, so adding or reordering a column
 * means changing both together.
 */
package dalladex.lib;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class EventInsertAdapter  extends EntityInsertionAdapter<Event> {
    EventInsertAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "INSERT OR REPLACE INTO `events` (`event_id`,`name`,`value`,`device_id`,`timestamp`,`trip_id`,`event_index`,`trip_event`,`is_public`,`priority`,`uploaded`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, final Event value) {
        // Each nullable string is checked first and bound as SQL NULL when absent, so bindString
        // never receives null.
        if (value.eventId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, value.eventId);
        }
        if (value.name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, value.name);
        }
        if (value.value == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, value.value);
        }
        if (value.deviceId == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, value.deviceId);
        }
        statement.bindLong(5, value.timestamp);
        if (value.tripId == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, value.tripId);
        }
        statement.bindLong(7, value.index);
        final int _tmp;
        // Booleans are stored as 1 or 0, which other statements rely on when they filter by
        // trip_event = 1 or uploaded = 1.
        _tmp = value.tripEvent ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPublic ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, value.priority);
        final int _tmp_2;
        _tmp_2 = value.uploaded ? 1 : 0;
        statement.bindLong(11, _tmp_2);
    }
}
