/*
 * Runs a background data sync between the device and the remote API, and reads and writes
 * per-employee sync records through a repository. One lazily created instance owns the repository.
 * synchronizeAllData starts an AsyncTask that checks the web service connection on a worker
 * thread, then calls upload, download and purgeData in that order while sending status text to a
 * progress dialog. upload and download each ping the API server first and turn any exception into
 * a false result instead of throwing it. A success toast appears only when both return true and
 * nothing was thrown; dispose drops the instance so the next getInstance builds a new one.
 */
package com.milafen.encompassvideo.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.UserDataSync;
import com.milafen.encompassvideo.Data.Repository.UserDataSyncRepository;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NetworkUtilities;
import com.milafen.encompassvideo.Utility.NotificationUtilities;

public class UserDataSyncService {

    // Tag used for logging
    private static final String LOGGER_TAG = "[UserDataSyncService]";

    /**
     * Declared volatile so a thread that skips the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile UserDataSyncService singleton = null;
    /**
     * The null check runs twice: the outer one avoids locking on every call, and the inner one
     * stops two threads that both saw null from each creating an instance.
     */
    public static UserDataSyncService getInstance() {
        if (singleton == null) {
            synchronized (UserDataSyncService.class) {
                if (singleton == null) {
                    singleton = new UserDataSyncService();
                }
            }
        }
        return singleton;
    }

    // Data access objects
    private UserDataSyncRepository _userDataSyncRepository;

    // Private constructor
    private UserDataSyncService() {
        // The repository takes the GlobalState context, so that context must be set before the
        // first getInstance call.
        _userDataSyncRepository = new UserDataSyncRepository(GlobalState.getInstance().getContext());
    }

    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
    }

    /**
     * Never returns null: when no record is stored, it returns a new unsaved record with only
     * employeeId set, which is persisted only if passed to saveSyncInfoForUser.
     */
    public UserDataSync getSyncInfoForUser(String employeeId) {
        UserDataSync syncInfo = _userDataSyncRepository.getUserDataSyncByEmployeeId(employeeId);
        if (syncInfo == null) {
            syncInfo = new UserDataSync();
            syncInfo.employeeId = employeeId;
        }
        return syncInfo;
    }

    public void saveSyncInfoForUser(UserDataSync userDataSync) {
        Log.d(LOGGER_TAG, String.format("Saving sync info for: [%s] sync date: [%s]", userDataSync.employeeId, userDataSync.lastVideoEventSyncDate));
        _userDataSyncRepository.saveUserDataSync(userDataSync);
    }

    /**
     * Synchronizes data between the phone and the services in the background by uploading
     * unsubmitted data, downloading changed data, and then purging old trip and event data.
     */
    public void synchronizeAllData(ProgressDialog progressDialog) {
        Log.d(LOGGER_TAG, "Starting synchronize data task");
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once; this method returns before the sync runs.
        new SynchronizeDataTask(progressDialog).execute();
    }

    private class SynchronizeDataTask extends AsyncTask<Void, String, Boolean> {

        ProgressDialog progressDialog;
        /**
         * Set on the worker thread and read in onPostExecute, so a thrown error can be told apart
         * from an unreachable service, which leaves it null.
         */
        Exception _exception;

        public SynchronizeDataTask(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("Preparing to synchronize");
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only synchronize when the web service is reachable
                if (NetworkUtilities.VerifyWebServiceConnection(GlobalState.getInstance().getContext())) {
                    Log.d(LOGGER_TAG, "Executing synchronize");

                    publishProgress("Uploading Data");
                    // Upload runs before download so unsubmitted local events and trips reach the
                    // server before changed data is fetched; download and purge still run when
                    // upload returns false.
                    boolean uploadSuccessful = UserDataSyncService.getInstance().upload();

                    publishProgress("Downloading Data");
                    boolean downloadSuccessful = UserDataSyncService.getInstance().download();

                    publishProgress("Purging Old Trip and Event Data");
                    UserDataSyncService.getInstance().purgeData();

                    Log.d(LOGGER_TAG, String.format("Executing synchronize finished" +
                            " uploadSuccessful:[%b] downloadSuccessful:[%b]", uploadSuccessful, downloadSuccessful));

                    // The purge step does not affect the result; for example, upload true and
                    // download false gives false and the failure toast.
                    return downloadSuccessful && uploadSuccessful;
                }
            } catch (Exception ex) {
                _exception = ex;
            }

            return false;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Missing or empty messages are skipped, so the dialog keeps its previous text.
            if (progress != null && progress.length > 0 && !progress[0].equals(""))
                progressDialog.setMessage(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // When doInBackground returns false and no exception was captured, the else branch
                // treats the failure as an unreachable service.
                if (_exception == null && result) {
                    NotificationUtilities.showToast(R.string.sync_data_success);
                }
                else {
                    if (_exception != null) {
                        Log.e(LOGGER_TAG, _exception.getMessage());
                    } else {
                        Log.e(LOGGER_TAG, "KMB Services not reachable.");
                    }
                    NotificationUtilities.showToast(R.string.sync_data_failure);
                }
            } catch (Exception ex) {
                Log.e(LOGGER_TAG, ex.getMessage(), ex);
            } finally {
                // Runs even if a toast or log call throws, so the finished task stops holding the
                // dialog.
                progressDialog = null;
            }

        }
    }

    public boolean upload() {
        Log.d(LOGGER_TAG, "Executing upload");

        boolean isSuccessful = false;

        // Any exception from the ping or from the calls to other services leaves isSuccessful
        // false.
        try {
            // Only upload when the API server answers
            if (NetworkDataService.getInstance().pingApiServer()) {
                Log.d(LOGGER_TAG, "Executing upload found API server");

                // Activate all inactive assets first
                UnitService.getInstance().performAllAssetActivation();

                // Assign any unassigned cameras before submitting
                UnitService.getInstance().performAllCameraAssignments();

                // Trips are submitted only after event submission succeeds; when events fail,
                // didSubmitTrips stays true but the result is still false, so the log line shows
                // the trip step as skipped and not as failed.
                boolean didSubmitEvents = VideoEventService.getInstance().submitAllUnsubmittedEvents();
                boolean didSubmitTrips = true;
                if (didSubmitEvents) {
                    didSubmitTrips = VideoTripService.getInstance().submitAllVideoTrips();
                }

                // Success needs both steps: events true and trips false gives false.
                isSuccessful = false;
                if(didSubmitEvents && didSubmitTrips){
                    isSuccessful = true;
                }
                Log.d(LOGGER_TAG, String.format("Executing upload finished" +
                        " didSubmitEvents:[%b] didSubmitTrips:[%b]", didSubmitEvents, didSubmitTrips));
            } else {
                Log.d(LOGGER_TAG, "KMBServices not reachable");
            }
        } catch (Exception ex) {
            // Catch all exceptions and report the upload as unsuccessful
            Log.e(LOGGER_TAG, "Data sync service encountered an error", ex);
        }

        Log.d(LOGGER_TAG, String.format("Executing upload completed isSuccessful:[%b]", isSuccessful));
        return isSuccessful;
    }

    public boolean download() {
        Log.d(LOGGER_TAG, "Executing download");

        boolean isSuccessful = false;

        try {
            // Only download when the API server answers
            if (NetworkDataService.getInstance().pingApiServer()) {
                Log.d(LOGGER_TAG, "Executing download found API server");
                // All three loads run whatever the others return, so one failure does not block
                // the rest; units true, settings false and events true gives false.
                boolean didLoadUnits = UnitService.getInstance().loadOnlyChangedUnits();
                boolean didDownloadSettings = VideoSettingsService.getInstance().downloadVideoSettings();
                boolean didDownloadEvents = VideoEventService.getInstance().loadOnlyChangedVideoEvents();

                isSuccessful = false;
                if(didLoadUnits && didDownloadSettings && didDownloadEvents){
                    isSuccessful = true;
                }
                Log.d(LOGGER_TAG, String.format("Executing download finished" +
                        " didLoadUnits:[%b] didDownloadSettings:[%b] didDownloadEvents:[%b]",
                        didLoadUnits, didDownloadSettings, didDownloadEvents));
            } else {
                Log.d(LOGGER_TAG, "KMBServices not reachable");
            }
        } catch (Exception ex) {
            // Only log here and report the download as unsuccessful
            Log.e(LOGGER_TAG, "Data sync service encountered an exception. System will retry.", ex);
        }

        Log.d(LOGGER_TAG, String.format("Executing download completed isSuccessful:[%b]", isSuccessful));
        return isSuccessful;
    }

    /**
     * Runs after upload and download in the sync task; its outcome is not returned, and an
     * exception here reaches the task's catch and fails the whole sync.
     */
    private void purgeData() {
        VideoEventService.getInstance().purgeOldVideoEvents();
        VideoTripService.getInstance().purgeOldVideoTrips();
    }

    /**
     * Tears down and releases the singleton instance
     *
     * @param context The current application context
     */
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");

        // teardown only logs; clearing the field means the next getInstance call creates a new
        // instance with a new repository.
        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }
}
