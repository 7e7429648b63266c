/*
 * Pushes local user data to the API server on each WorkManager run, after checking that
 * GlobalState has a context and a logged-in user. Unlike the application sync, only upload runs,
 * and missing state, an unreachable server or an exception each end in failure instead of retry.
 */
package com.milafen.encompassvideo.Workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.NetworkDataService;
import com.milafen.encompassvideo.Services.UserDataSyncService;
import com.milafen.encompassvideo.Utility.Log;

public class PeriodicDataSyncWorker extends Worker {
    private static final String LOGGER_TAG = "[PeriodicDataSyncWorker]";

    public PeriodicDataSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Only logs the stop; doWork never checks whether it was stopped, so an upload already under
     * way keeps running.
     */
    @Override
    public void onStopped()
    {
        super.onStopped();
        Log.d(LOGGER_TAG, "stopped");
    }
    @NonNull
    @Override
    public Result doWork() {

        // The null instance check comes first, so getContext is never called on a null
        // GlobalState.
        if(GlobalState.getInstance() == null || GlobalState.getInstance().getContext() == null) {
            Log.e(LOGGER_TAG, "No context is available.");
            return Result.failure();
        }

        if(GlobalState.getInstance().getCurrentKmbUser() == null) {
            Log.e(LOGGER_TAG, "No user is logged in.");
            return Result.failure();
        }

        Log.d(LOGGER_TAG, "Executing periodic data sync");

        try
        {
            NetworkDataService networkDataService = NetworkDataService.getInstance();
            boolean isReachable = networkDataService.pingApiServer();
            if(isReachable)
            {
                // The upload result is ignored; success is reported once the call returns without
                // throwing.
                UserDataSyncService.getInstance().upload();

                Log.d(LOGGER_TAG, "Periodic data sync completed successfully");
                return Result.success();
            }
            else
            {
                Log.d(LOGGER_TAG, "KMBServices not reachable.");
                return Result.failure();
            }
        }
        catch (Exception ex)
        {
            Log.e(LOGGER_TAG, "Periodic data sync worker encountered an exception.", ex);
            return Result.failure();
        }
    }
}
