package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.milafen.encompassvideo.Data.Entity.Company;

/**
 * Gives Room access to the Company table, read as a single record: getCompany returns the first
 * row found, or null when the table is empty.
 */
@Dao
public interface CompanyDao {
    @Query("SELECT * FROM Company")
    Company getCompany();

    @Insert
    long insertCompany(Company company);

    @Update
    int updateCompany(Company company);
}
