/*
 * Room data-access interface for the per-employee UserDataSync row, where an insert over an
 * existing key replaces that row instead of failing.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milafen.encompassvideo.Data.Entity.UserDataSync;

@Dao
public interface UserDataSyncDao {
    @Query("SELECT * FROM UserDataSync WHERE employeeId = :employeeId")
    UserDataSync getByEmployeeId(String employeeId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertUserDataSync(UserDataSync userDataSync);
}
