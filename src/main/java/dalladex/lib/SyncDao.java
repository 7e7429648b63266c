/*
 * Abstract Room DAO for sync records, extended by SyncDao_Impl.
 */
package dalladex.lib;

import androidx.room.Dao;

@Dao
public abstract class SyncDao {

    public void setTripSynced(TripSynced synced) {}

}
