/*
 * Reads and writes the stored company record through the DAO from AppDatabase, running each
 * database call as a task on this instance's own single-thread executor and blocking the caller on
 * the returned Future until it finishes. Because the executor has one thread, tasks from one
 * instance run one at a time in submission order, so save's read, compare and write steps are
 * never interleaved with another task of the same instance. Exceptions inside a task and
 * interrupts of the waiting caller are logged and become null or false instead of being thrown.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.CompanyDao;
import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CompanyRepository {
    private final String LOGGER_TAG = "[CompanyRepository]";
    private LiveData<Company> _company;
    private CompanyDao _companyDao;

    private ExecutorService _executorService;

    /**
     * Each instance gets its own executor, so the one-at-a-time ordering holds only among calls
     * made on the same instance.
     */
    public CompanyRepository(final Context context) {
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        _companyDao = appDatabase.companyDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    public Company getCompany() {
        try {
            final Future<Company> future = _executorService.submit(() -> {
                return _companyDao.getCompany();
            });
            // get() blocks the calling thread until the DAO query finishes; a null result means
            // either no stored company or a logged failure, and callers cannot tell these apart.
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Inserts the company when none is stored; otherwise it copies only the fields that differ
     * onto the stored row and updates that row. Example: stored name A, incoming name B and every
     * other field equal, so isChange becomes true and the result is whether updateCompany returned
     * more than zero. If every field matches, nothing is written and true is returned.
     */
    public boolean save(Company company) {
        try {
            final Future<Boolean> future = _executorService.submit(() -> {
                boolean isSuccessful = true;
                // A null company throws here inside the task, which reaches the caller as
                // ExecutionException and makes save return false.
                Log.d(LOGGER_TAG, String.format("save company [%s]", company.companyName));
                boolean isChange = false;
                Company dbCompany = _companyDao.getCompany();
                if (dbCompany == null) {
                    // An insert counts as successful only when insertCompany returns a positive
                    // value.
                    isSuccessful = _companyDao.insertCompany(company) > 0;
                }
                else {
                    if (!TextUtils.equals(dbCompany.companyName, company.companyName)) {
                        isChange = true;
                        dbCompany.companyName = company.companyName;
                    }

                    if (!TextUtils.equals(dbCompany.activationCode, company.activationCode)) {
                        isChange = true;
                        dbCompany.activationCode = company.activationCode;
                    }

                    if (dbCompany.isVideoIntegrationEnabled != company.isVideoIntegrationEnabled) {
                        isChange = true;
                        dbCompany.isVideoIntegrationEnabled = company.isVideoIntegrationEnabled;
                    }

                    if (!TextUtils.equals(dbCompany.lmFleetId, company.lmFleetId)) {
                        isChange = true;
                        dbCompany.lmFleetId = company.lmFleetId;
                    }

                    if (!TextUtils.equals(dbCompany.dmoUserName, company.dmoUserName)) {
                        isChange = true;
                        dbCompany.dmoUserName = company.dmoUserName;
                    }

                    if (!TextUtils.equals(dbCompany.dmoPassword, company.dmoPassword)) {
                        isChange = true;
                        dbCompany.dmoPassword = company.dmoPassword;
                    }

                    if (isChange) {
                        isSuccessful = _companyDao.updateCompany(dbCompany) > 0;
                        Log.d(LOGGER_TAG, String.format("saved user with companyId: [%s] companyName: [%s] isSuccessful: [%b]", dbCompany.companyId, dbCompany.companyName, isSuccessful));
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
}
