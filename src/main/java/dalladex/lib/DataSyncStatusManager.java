/*
 * Turns sync progress signals into DataSyncEvent reports and keeps the last code it stored so that
 * repeats are skipped. The static entry points post status changes 0, 1 and 2, and the constructor
 * posts -1. Each change is posted to SampleQueue, so handleCallback and reportSyncStalled change
 * the shared fields only from queued tasks. A status-2 check is deferred by one second and
 * evaluated only when it arrives again. It then classifies SystemUtil's pending and total counts
 * into code 5, 6 or 7, or 4 while a trip runs.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;

class DataSyncStatusManager {

    /**
     * Created lazily; volatile lets the double-checked creation in getInstance publish a fully
     * built instance, which holds only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DataSyncStatusManager instance;
    private Context appContext;
    /**
     * Adjusted time of the last code-4 report, or -1 before any.
     */
    private long lastNotifyTime = -1;
    /**
     * Code stored after the last report; compared against new codes so that unchanged ones are not
     * reported again.
     */
    private int syncState;
    /**
     * True while a delayed status-2 recheck is outstanding.
     */
    private boolean callbackPending;

    private DataSyncStatusManager(Context context) {
        appContext = context;
        post(-1);
    }

    private static DataSyncStatusManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataSyncStatusManager.class) {
                if (instance == null) {
                    instance = new DataSyncStatusManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    static void init(Context context) {
        getInstance(context);
    }

    private void post(int statusChange) {
        final DataSyncStatusManager manager = this;
        SampleQueue.post(() -> manager.handleCallback(statusChange));
    }

    private void handleCallback(int statusChange) {
        // Every callback clears the flag, so any other status that arrives before the delayed
        // recheck makes that recheck schedule a fresh one-second wait instead of evaluating.
        boolean alreadyScheduled = callbackPending;
        callbackPending = false;

        new StringBuilder("callBackProvider: ").append(alreadyScheduled).append(" : ").append(statusChange).append(" : ").append(syncState);

        int newState = -1;
        if (statusChange == -1) {// initial state: report whether data is pending
            if (SystemUtil.countPending(appContext) > 0) {
                EventReporter.reportEvent(new Callback.DataSyncEvent(1));
            } else {
                EventReporter.reportEvent(new Callback.DataSyncEvent(2));
            }
            syncState = -1;
        } else if (statusChange == 1 || TripStatus.getInstance().isTripRunning()) {
            reportSyncStalled();
            long now = SystemUtil.getAdjustedTime();
            if (now - lastNotifyTime > 5000) {
                EventReporter.reportEvent(new Callback.DataSyncEvent(4));
                syncState = 4;
                lastNotifyTime = SystemUtil.getAdjustedTime();
            }
        } else if (statusChange == 0) {
            reportSyncStalled();
        } else if (statusChange == 2) {
            // The first arrival only schedules scheduleCheck, which reposts 2 after 1000 ms; that
            // second arrival finds the flag set and evaluates.
            if (!alreadyScheduled) {
                final DataSyncStatusManager manager = this;
                SampleQueue.postDelayed(() -> manager.scheduleCheck(), 1000L);
                callbackPending = true;
                return;
            }


            // Evaluation is skipped while LMService reports active services, and no recheck is
            // scheduled in that case.
            if (!LMService.hasActiveServices()) {
                int pending = SystemUtil.countPending(appContext);
                int all = SystemUtil.countAll(appContext);
                // Examples: all 0 and pending 0 give 7; all 4 and pending 0 give 6; all 4 and
                // pending 2 give 5; pending 2 with all 0 matches none and leaves -1.
                boolean allTransferredSuccess = all == 0 && pending == 0;
                boolean someTransferredFailure = pending == 0 && all != 0;
                boolean allPending = pending != 0 && all != 0;
                if (allTransferredSuccess) {
                    newState = 7;
                } else if (someTransferredFailure) {
                    newState = 6;
                } else if (allPending) {
                    newState = 5;
                }

                if (TripStatus.getInstance().isTripRunning()) {
                    newState = 4;
                }
                // Only a changed code is reported, and it is preceded by a code-3 report unless
                // the stored code is already 3 or 4.
                if (syncState != newState) {
                    reportSyncStalled();
                    Callback.DataSyncEvent event;
                    if (newState == 6) {
                        // Uses 18000 and the -100 message when no failed request is stored.
                        // Otherwise it uses the seconds until the next attempt, e.g. an attempt
                        // 30000 ms ahead gives 30; the value turns negative once that time has
                        // passed.
                        long retryIn = 18000L;
                        String errorMessage = RetryPolicy.getErrorMessage(-100);
                        DataAccessObject dataAccessObject = AppDatabase.getDataAccessObject(appContext);
                        FailedHTTPRequest failedRequest = dataAccessObject.getLatestFailedRequest();
                        if (failedRequest != null) {
                            retryIn = (failedRequest.nextAttemptTimestamp - SystemUtil.getAdjustedTime()) / 1000;
                            errorMessage = RetryPolicy.getErrorMessage(failedRequest.lastAttemptResponseCode);
                        }
                        event = new Callback.DataSyncEvent(newState, retryIn, errorMessage);
                    } else {
                        event = new Callback.DataSyncEvent(newState);
                    }
                    EventReporter.reportEvent(event);
                    syncState = newState;
                }
            }
        }
    }

    /**
     * Reports and stores code 3 unless the stored code is 3 or 4, so it never replaces a stored 4.
     */
    private void reportSyncStalled() {
        if (syncState != 3 && syncState != 4) {
            EventReporter.reportEvent(new Callback.DataSyncEvent(3));
            syncState = 3;
        }
    }

    private void scheduleCheck() {
        post(2);
    }

    /**
     * The entry points post 0 when sync starts, 2 for a status check and 1 on success, and each
     * one creates the singleton on first use.
     */
    static void onSyncStarting(Context context) {
        getInstance(context).post(0);
    }

    static void checkSyncStatus(Context context) {
        getInstance(context).post(2);
    }

    static void onSyncSuccess(Context context) {
        getInstance(context).post(1);
    }

}
