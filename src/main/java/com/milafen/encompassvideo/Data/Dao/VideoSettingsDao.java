/*
 * Room data-access interface for per-company VideoSettings: it counts rows, finds the settings for
 * a vehicle type, reads the newest change date, and upserts by replacing the row on a key
 * conflict.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;

@Dao
public interface VideoSettingsDao {
    @Query("SELECT COUNT(1) as cnt FROM VideoSettings WHERE companyId =:companyId")
    int getVideoSettingsCountForCompany(String companyId);

    /**
     * LIMIT 1 returns a single settings row for the company and vehicle type even if several
     * exist.
     */
    @Query("SELECT * FROM VideoSettings WHERE companyId=:companyId AND vehicleType =:vehicleTypeEnum LIMIT 1")
    VideoSettings getVideoSettingsByVehicleType(String companyId, int vehicleTypeEnum);

    /**
     * Descending order with LIMIT 1 picks the most recent changeDate among the company's settings.
     */
    @Query("SELECT changeDate FROM VideoSettings WHERE companyId =:companyId " +
            "ORDER BY changeDate DESC LIMIT 1")
    ChangeDateTimestamp getLatestChangeDateForCompany(String companyId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertSettings(VideoSettings videoSettings);
}
