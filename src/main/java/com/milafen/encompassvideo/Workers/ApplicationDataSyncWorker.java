/*
 * Runs a sync of user application data under WorkManager. It pings the API server, uploads and
 * then downloads through UserDataSyncService, and then reports whether video settings and units
 * now exist locally. An unreachable server or any exception returns retry, leaving WorkManager to
 * schedule another attempt. The upload and download flags are only logged. The work succeeds
 * whenever the ping answered and nothing threw, and the output Data carries the readiness signal.
 */
package com.milafen.encompassvideo.Workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.milafen.encompassvideo.Services.NetworkDataService;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.UserDataSyncService;
import com.milafen.encompassvideo.Services.VideoSettingsService;
import com.milafen.encompassvideo.Utility.Log;

public class ApplicationDataSyncWorker extends Worker {
    private static final String LOGGER_TAG = "[ApplicationDataSyncWorker]";

    public ApplicationDataSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(LOGGER_TAG, "Executing application data sync");
        boolean uploadSuccessful;
        boolean downloadSuccessful;

        try
        {
            NetworkDataService networkDataService = NetworkDataService.getInstance();
            boolean isReachable = networkDataService.pingApiServer();
            if(isReachable)
            {
                Log.d(LOGGER_TAG, String.format("downloadUserApplicationData uploading data"));
                // Upload runs before download, so local changes are sent before server data is
                // pulled in.
                uploadSuccessful = UserDataSyncService.getInstance().upload();
                Log.d(LOGGER_TAG, String.format("downloadUserApplicationData downloading data"));
                downloadSuccessful = UserDataSyncService.getInstance().download();

                Log.d(LOGGER_TAG, String.format("Application data sync completed uploadSuccessful:[%b] downloadSuccessful:[%b]",uploadSuccessful, downloadSuccessful));

                // Check whether settings and unit data are present after the application data sync.
                boolean hasVideoSettings = VideoSettingsService.getInstance().containsAnyVideoSettings();
                boolean hasUnitSetting = UnitService.getInstance().containsAnyUnits();

                // The flag is true only when both checks pass; e.g. settings present but no units
                // gives false.
                Data output = new Data.Builder()
                        .putBoolean("APPLICATION_SYNC_HAS_APPLICATION_DATA", hasVideoSettings && hasUnitSetting)
                        .build();

                return Result.success(output);
            }
            else
            {
                Log.d(LOGGER_TAG, "KMBServices not reachable. System will retry.");
                // Retry rather than failure, so the sync is attempted again later when the server
                // may be back.
                return Result.retry();
            }
        }
        catch (Exception ex)
        {
            Log.e(LOGGER_TAG, "Application data sync worker encountered an exception. System will retry.", ex);
            return Result.retry();
        }
    }
}
