/*
 * Room entity bound to table synced_trips, with no fields declared.
 */
package dalladex.lib;

import androidx.room.Entity;

@Entity(tableName = "synced_trips")
public class SyncedTrip {
}
