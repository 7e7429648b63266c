/*
 * Checks that the application database can be reached by running one count query on a worker
 * thread and reports any failure message as a string; a null result means no problem was found or
 * the check itself could not run.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;
import android.text.TextUtils;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DatabaseVerificationService performs a limited set of checks against the application database to verify that it is
 * in a valid state.
 */

public class DatabaseVerificationService {

    private static final String LOGGER_TAG = "[DatabaseVerificationService]";

    /**
     * Returns null when getInstance yields null or throws, since that exception is only logged;
     * otherwise returns checkDatabaseValid's result.
     */
    public static String verifyDatabase(Context context) {
        String databaseError = null;

        try {
            AppDatabase db = AppDatabase.getInstance(context);

            if (db != null) {
                databaseError = checkDatabaseValid(db);
            }
        } catch (Exception dbEx) {
            Log.e(LOGGER_TAG, "Unexpected error occurred", dbEx);
        }

        return databaseError;
    }

    private static String checkDatabaseValid(final AppDatabase db) {
        // Make sure that the database is accessible by executing a sample query.
        String databaseError = null;
        // A fresh single-thread executor per call; get() below blocks the caller until the query
        // finishes, and finally shuts the executor down so its thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            String finalDatabaseError = executor.submit(() -> {
                String errMsg = null;

                try {
                    // Only whether the query runs matters, so the cursor is closed at once without
                    // reading the count.
                    db.query("SELECT COUNT(1) as cnt FROM VideoSettings", null).close();
                } catch (IllegalStateException isEx) {
                    errMsg = isEx.getMessage();
                    Log.e(LOGGER_TAG, "Database state error occurred", isEx);
                } catch (Exception ex) {
                    errMsg = ex.getMessage();
                    Log.e(LOGGER_TAG, "Unexpected error occurred", ex);
                }

                return errMsg;
            }).get();

            // An exception with a null or empty message yields no error here, so the method
            // returns null as if the query had succeeded.
            if (!TextUtils.isEmpty(finalDatabaseError)) {
                databaseError = finalDatabaseError;
            }
        } catch (InterruptedException intEx) {
            Log.e(LOGGER_TAG, "Thread interrupted: " + intEx.getMessage());
        } catch (ExecutionException exEx) {
            Log.e(LOGGER_TAG, "Concurrency error: " + exEx.getMessage());
        } finally {
            executor.shutdown();
        }

        return databaseError;
    }
}
