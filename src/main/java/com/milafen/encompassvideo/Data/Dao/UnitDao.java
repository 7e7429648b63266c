/*
 * Room data-access interface for the Unit table, where every query method filters by companyId.
 * Reads come back as plain lists, as single rows, or as LiveData that Room re-emits when the table
 * changes. The live list, the by-code lookup and the by-serial lookup skip rows whose
 * videoSettingVehicleTypeEnum is not above zero, and the two lookups compare text
 * case-insensitively.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.milafen.encompassvideo.Data.Entity.ChangeDateTimestamp;
import com.milafen.encompassvideo.Data.Entity.Unit;

import java.util.List;

@Dao
public interface UnitDao {
    @Query("SELECT * FROM Unit WHERE companyId = :companyId")
    List<Unit> getAllUnitsForCompany(String companyId);

    /**
     * Only units with videoSettingVehicleTypeEnum above zero are included, sorted by code, and
     * observers get a fresh list whenever Room sees the Unit table change.
     */
    @Query("SELECT * FROM Unit WHERE companyId = :companyId " +
            "AND videoSettingVehicleTypeEnum > 0 ORDER BY code")
    LiveData<List<Unit>> getAllUnitsForCompanyLive(String companyId);

    @Query("SELECT * FROM Unit WHERE companyId = :companyId AND unitId = :unitId")
    Unit getUnitForCompanyById(String companyId, String unitId);

    /**
     * lower() on both sides makes the match case-insensitive, so "ab12" finds a row stored as
     * "AB12". LIMIT 1 keeps one row when several match.
     */
    @Query("SELECT * FROM Unit " +
            "WHERE companyId = :companyId " +
            "AND videoSettingVehicleTypeEnum > 0 " +
            "AND lower(code) = lower(:unitCode) " +
            "LIMIT 1")
    Unit getUnitForCompanyByCode(String companyId, String unitCode);

    @Query("SELECT * FROM Unit " +
            "WHERE companyId = :companyId " +
            "AND videoSettingVehicleTypeEnum > 0 " +
            "AND lower(eobrSerialNumber) = lower(:eobrSerialNumber) " +
            "LIMIT 1")
    Unit getUnitForCompanyByEobrSerialNumber(String companyId, String eobrSerialNumber);

    @Query("SELECT COUNT(1) as cnt FROM Unit WHERE companyId = :companyId")
    int getUnitCountForCompany(String companyId);

    /**
     * Selects units whose camera asset needs activation but has not yet activated successfully.
     */
    @Query("SELECT * FROM Unit WHERE companyId = :companyId AND doesCameraAssetRequireActivation = 1 AND hasCameraAssetActivatedSuccessfully = 0")
    List<Unit> getUnitsForCompanyWithAssetsThatRequireActivation(String companyId);

    /**
     * Rows without a cameraSerialNumber are excluded even when their assignment flag is 0.
     */
    @Query("SELECT * FROM Unit WHERE companyId = :companyId AND hasCameraAssignedToUnitSuccessfully = 0 AND cameraSerialNumber IS NOT NULL")
    List<Unit> getUnitsForCompanyWithCamerasThatRequireAssignment(String companyId);

    /**
     * Sorting by changeDate descending with LIMIT 1 yields the newest change date for the company.
     */
    @Query("SELECT changeDate FROM Unit WHERE companyId =:companyId " +
            "ORDER BY changeDate DESC LIMIT 1")
    ChangeDateTimestamp getLatestChangeDateForCompany(String companyId);

    @Insert
    long insertUnit(Unit unit);

    @Delete
    void deleteUnit(Unit unit);

    @Update
    int updateUnit(Unit unit);
}
