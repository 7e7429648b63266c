/*
 * Stores and looks up employee rules keyed by username through the DAO from AppDatabase, running
 * each call on this instance's single-thread executor. Reads and save block on the Future, so the
 * caller waits for the database work, while delete is queued without waiting. Tasks of one
 * instance run in submission order, so a read submitted after delete on the same instance runs
 * after that delete.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.EmployeeRuleDao;
import com.milafen.encompassvideo.Data.Entity.EmployeeRule;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EmployeeRuleRepository {
    private final String LOGGER_TAG = "[EmployeeRuleRepository]";
    private LiveData<EmployeeRule> _employeeRule;
    private EmployeeRuleDao _employeeRuleDao;

    private ExecutorService _executorService;

    public EmployeeRuleRepository(final Context context) {
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        _employeeRuleDao = appDatabase.employeeRuleDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    public EmployeeRule getEmployeeRuleByUsername(final String userName) {
        try {
            final Future<EmployeeRule> future = _executorService.submit(() -> {
                return _employeeRuleDao.getEmployeeRuleByUsername(userName);
            });
            // null is returned both when no rule matches the username and when the task fails or
            // the wait is interrupted.
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Matches by username: with no stored rule the incoming one is inserted; otherwise only
     * homeTerminalTimeZone and driverManagementProfile are compared and copied, so any other field
     * of the incoming rule is ignored when a stored rule exists.
     */
    public boolean save(final EmployeeRule employeeRule) {
        try {
            final Future<Boolean> future = _executorService.submit(() -> {
                boolean isSuccessful = true;
                Log.d(LOGGER_TAG, String.format("save EmployeeRule with userName [%s]", employeeRule.username));
                boolean isChange = false;
                EmployeeRule dbEmployeeRule = _employeeRuleDao.getEmployeeRuleByUsername(employeeRule.username);
                if (dbEmployeeRule == null) {
                    isSuccessful = _employeeRuleDao.insertEmployeeRule(employeeRule) > 0;
                }
                else {
                    if (dbEmployeeRule.homeTerminalTimeZone != employeeRule.homeTerminalTimeZone) {
                        isChange = true;
                        dbEmployeeRule.homeTerminalTimeZone = employeeRule.homeTerminalTimeZone;
                    }

                    if (dbEmployeeRule.driverManagementProfile != employeeRule.driverManagementProfile) {
                        isChange = true;
                        dbEmployeeRule.driverManagementProfile = employeeRule.driverManagementProfile;
                    }

                    // When neither field differs, nothing is written and isSuccessful stays true.
                    if (isChange) {
                        isSuccessful = _employeeRuleDao.updateEmployeeRule(dbEmployeeRule) > 0;
                        Log.d(LOGGER_TAG, String.format("saved EmployeeRule with username: [%s] isSuccessful: [%b]", dbEmployeeRule.username, isSuccessful));
                    }
                }

                return isSuccessful;
            });
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return false;
    }

    /**
     * Runs on the executor without waiting, so the caller gets no result and no exception from the
     * delete.
     */
    public void delete(final EmployeeRule employeeRule) {
        _executorService.execute(() -> {
            _employeeRuleDao.deleteEmployeeRule(employeeRule);
        });
    }
}
