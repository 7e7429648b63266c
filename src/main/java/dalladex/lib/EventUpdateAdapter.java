/*
 * Updates an existing events row from an Event entity, locating it by event_id. bind fills
 * placeholders 1 to 11 with the new column values in createQuery's order and placeholder 12 with
 * the match key. Because the same eventId feeds both SET event_id and the WHERE clause, the key
 * itself never changes here. OR ABORT makes a constraint violation stop the statement and undo
 * that statement's changes.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class EventUpdateAdapter extends EntityDeletionOrUpdateAdapter<Event> {
    EventUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE OR ABORT `events` SET `event_id` = ?,`name` = ?,`value` = ?,`device_id` = ?,`timestamp` = ?,`trip_id` = ?,`event_index` = ?,`trip_event` = ?,`is_public` = ?,`priority` = ?,`uploaded` = ? WHERE `event_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, final Event value) {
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
        // Booleans are written as 1 or 0, matching the other event statements.
        _tmp = value.tripEvent ? 1 : 0;
        statement.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPublic ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        statement.bindLong(10, value.priority);
        final int _tmp_2;
        _tmp_2 = value.uploaded ? 1 : 0;
        statement.bindLong(11, _tmp_2);
        // key for the WHERE clause
        if (value.eventId == null) {
            // A null eventId binds NULL, and because NULL = NULL is not true in SQL, such an
            // entity matches and updates no row.
            statement.bindNull(12);
        } else {
            statement.bindString(12, value.eventId);
        }
    }
}
