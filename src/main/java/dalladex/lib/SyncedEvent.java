/*
 * Room entity bound to table synced_events, with no fields declared.
 */
package dalladex.lib;

import androidx.room.Entity;

@Entity(tableName = "synced_events")
public class SyncedEvent {
}
