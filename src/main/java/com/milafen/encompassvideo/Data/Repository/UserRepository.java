/*
 * Reads, saves and deletes stored users, running each DAO call on a single background thread owned
 * by the instance. Reads and saves submit a task and block the caller in get() until it finishes,
 * so results come back synchronously. Delete only queues its work and returns at once. Because the
 * executor has one thread, tasks from the same instance run one after another in submission order,
 * so a delete followed by a read on that instance sees the deletion. Failures inside a task are
 * logged and turned into null or false rather than thrown.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.UserDao;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserRepository {
    private final String LOGGER_TAG = "[UserRepository]";

    private UserDao _userDao;
    private LiveData<User> _user;

    /**
     * One worker thread per repository instance; it serializes every DAO call made through this
     * object, but not calls made through other instances.
     */
    private ExecutorService _executorService;

    public UserRepository(Context applicationContext) {
        _userDao = AppDatabase.getInstance(applicationContext).userDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns null both when no user has that username and when the lookup fails or is
     * interrupted, so callers cannot tell the two apart.
     */
    public User getUserByUsername(String username) {
        try {
            return _executorService.submit(() -> _userDao.getUserByUsername(username)).get();
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }


        return null;
    }

    /**
     * The lookup by username and the following insert or update run inside the same task, so no
     * other task on this executor can run between the check and the write.
     */
    public boolean save(User user) {
        try {
            return _executorService.submit(() -> {
                boolean isSuccessful;
                Log.d(LOGGER_TAG, String.format("save User with userName [%s]", user.username));

                User storedUser = _userDao.getUserByUsername(user.username);
                if(storedUser == null) {
                    long rowId = _userDao.insertUser(user);
                    // A row id above zero counts as success; zero or a negative id counts as
                    // failure.
                    isSuccessful = rowId > 0;
                } else {
                    // Only fields that differ are copied onto the stored entity, and username,
                    // being the lookup key, is never changed here. If nothing differs, no write is
                    // made and the save still reports true.
                    boolean updateFields = false;
                    long rowsUpdated;

                    // save changed fields in Database entity storedUser
                    if (!TextUtils.equals(storedUser.password, user.password)) {
                        storedUser.password = user.password;
                        updateFields = true;
                    }

                    if (!TextUtils.equals(storedUser.employeeId, user.employeeId)) {
                        storedUser.employeeId = user.employeeId;
                        updateFields = true;
                    }

                    if (!TextUtils.equals(storedUser.employeeCode, user.employeeCode)) {
                        storedUser.employeeCode = user.employeeCode;
                        updateFields = true;
                    }

                    if (!TextUtils.equals(storedUser.employeeFullName, user.employeeFullName)) {
                        storedUser.employeeFullName = user.employeeFullName;
                        updateFields = true;
                    }

                    if (!TextUtils.equals(storedUser.firstName, user.firstName)) {
                        storedUser.firstName = user.firstName;
                        updateFields = true;
                    }

                    if (!TextUtils.equals(storedUser.lastName, user.lastName)) {
                        storedUser.lastName = user.lastName;
                        updateFields = true;
                    }

                    // A primitive comparison, unlike the TextUtils checks above, which treat two
                    // nulls as equal.
                    if (storedUser.requiredToChangePassword != user.requiredToChangePassword) {
                        storedUser.requiredToChangePassword = user.requiredToChangePassword;
                        updateFields = true;
                    }

                    if(updateFields) {
                        rowsUpdated = _userDao.updateUser(storedUser);
                        isSuccessful = rowsUpdated > 0;

                        Log.d(LOGGER_TAG, String.format("saved user with username: [%s] employeeCode: [%s] isSuccessful: [%b]", storedUser.username, storedUser.employeeCode, isSuccessful));
                    } else {
                        isSuccessful = true;
                    }
                }
                return isSuccessful;
            }).get();
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Queued without waiting, so the outcome of the delete is never reported back to the caller.
     */
    public void delete(User user) {
        _executorService.execute(() -> _userDao.deleteUser(user));
    }

}
