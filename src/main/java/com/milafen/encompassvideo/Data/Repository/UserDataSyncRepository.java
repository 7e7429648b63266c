/*
 * Saves and reads per-employee sync records through the DAO from AppDatabase, using one
 * single-thread executor per instance so its tasks run in submission order. Saving is queued
 * without waiting, while reading blocks on the Future; because of that ordering, a read on the
 * same instance after a save sees that save's upsert.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.UserDataSyncDao;
import com.milafen.encompassvideo.Data.Entity.UserDataSync;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class UserDataSyncRepository {
    private final String LOGGER_TAG = "[UserDataSyncRepo]";
    UserDataSyncDao _userDataSyncDao;

    ExecutorService _executorService;

    public UserDataSyncRepository(Context context) {
        AppDatabase db = AppDatabase.getInstance(context);
        _userDataSyncDao = db.userDataSyncDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * The caller gets no result, and an exception thrown by the upsert is not reported back to it.
     */
    public void saveUserDataSync(final UserDataSync userDataSync) {
        _executorService.execute(new Runnable() {
            @Override
            public void run() {
                    _userDataSyncDao.upsertUserDataSync(userDataSync);
            }
        });
    }

    public UserDataSync getUserDataSyncByEmployeeId(String employeeId) {
        try {
            final Future<UserDataSync> future = _executorService.submit(() -> {
                return _userDataSyncDao.getByEmployeeId(employeeId);
            });
            // null covers both a missing record and a logged failure.
            return future.get();
        } catch (InterruptedException ex) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + ex.getMessage());
        } catch (ExecutionException ex) {
            Log.e(LOGGER_TAG, "Concurrency error: " + ex.getMessage());
        }
        return null;
    }
}
