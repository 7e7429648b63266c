/*
 * Deletes the events row matched by the Event's eventId, which is bound as the only placeholder.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

final class EventDeletionAdapter extends EntityDeletionOrUpdateAdapter<Event> {
    EventDeletionAdapter(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    @Override
    public final String createQuery() {
        return "DELETE FROM `events` WHERE `event_id` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement supportSQLiteStatement, Event event) {
        // A null eventId binds NULL, and since event_id = NULL is never true in SQL, such an event
        // deletes no rows.
        if (event.eventId == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, event.eventId);
        }
    }
}
