package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.milafen.encompassvideo.Data.Entity.EmployeeRule;

/**
 * Gives Room access to EmployeeRule rows. Delete and update match companyId and username together,
 * while the lookup filters by username alone and returns the first match or null.
 */
@Dao
public interface EmployeeRuleDao {
    @Insert
    long insertEmployeeRule(EmployeeRule employeeRule);

    @Delete
    void deleteEmployeeRule(EmployeeRule employeeRule);

    @Update
    int updateEmployeeRule(EmployeeRule employeeRule);

    @Query("SELECT * FROM EmployeeRule WHERE username = :username")
    EmployeeRule getEmployeeRuleByUsername(String username);
}
