/*
 * Room data-access interface for User rows: lookup by username plus insert, delete and update of
 * whole entities.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.milafen.encompassvideo.Data.Entity.User;

@Dao
public interface UserDao {
    /**
     * Matches on username alone, not companyId, and yields null when no row matches.
     */
    @Query("SELECT * FROM User WHERE username = :username")
    User getUserByUsername(String username);

    @Insert
    long insertUser(User user);

    @Delete
    void deleteUser(User user);

    @Update
    int updateUser(User user);
}
