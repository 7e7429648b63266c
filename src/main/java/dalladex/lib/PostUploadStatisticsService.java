/*
 * Reports per-file upload statistics for trips to the server as PATCH requests on a background
 * thread, one batch per trip. startProcessing checks connectivity, notifies the listener and
 * starts a worker thread that runs postPendingUploadStatistics. That method repeatedly asks the
 * file DAO for trips with pending stats and, for each trip, builds a JSON body with
 * buildUploadStatsJson and sends it. Response callbacks mark the files, count failures, or drop
 * the request when the failed-request record says so. Work ends when no trips remain or more than
 * two failures have occurred; expired file records are then cleaned and stopProcessing notifies
 * the listener.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostUploadStatisticsService implements ProcessingService  {
    /**
     * Pairs this class with the same numeric ID that getID returns, so the two values must stay
     * equal.
     */
    static final StreamParamCalculator serviceDescriptor = new StreamParamCalculator(9267153, PostUploadStatisticsService.class);
    /**
     * Static, so at most one batch loop of postPendingUploadStatistics runs at a time across all
     * instances in the process.
     */
    private static final Object lock = new Object();
    Context context;

    public PostUploadStatisticsService(Context applicationContext) {
        // Keeps the application context rather than the passed one, so a long-lived service does
        // not hold on to a shorter-lived context.
        context = applicationContext.getApplicationContext();
        dataAccessObject = AppDatabase.getDataAccessObject (context);
        tripDao = AppDatabase.getTripDao(context);
        fileDao = AppDatabase.getLMFileDao(context);
    }

    @Override
    public int getID() {
        return 9267153;
    }

    @Override
    public String getServiceName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns true only if the DAO reports files with pending upload stats at the current adjusted
     * time and data transfer is allowed. The pending result is logged even when transfer is not
     * allowed.
     */
    public static boolean hasPendingWork(Context context) {
        boolean result = AppDatabase.getLMFileDao(context).hasPendingUploadStats(SystemUtil.getAdjustedTime());
        AppLogger.getInstance(context).logToFile("PostUploadStats", "start", "Pending uploadStats for trips:" + result);
        return result && SdkInstance.getConnectivityInfo().canDataTx(context);
    }

    @Override
    public void startProcessing(Context context, Bundle jobParameters, ProcessListener processListener) {
        // stopRequested is never cleared in this class, so a stopped instance ignores later start
        // calls.
        if (stopRequested) {
            return;
        }
        // Checks connectivity with the stored application context, not the parameter. Without data
        // transfer the service stops and notifies the listener instead of starting a thread.
        if (!SdkInstance.getConnectivityInfo().canDataTx(this.context)) {
            stopProcessing();
            return;
        }
        // A null listener keeps any previously stored one, and processStarted is not called in
        // that case.
        if (processListener != null) {
            this.processListener = processListener;
            this.processListener.processStarted(this.context, getServiceName());
        }
        // Starts a worker only when none exists or the previous one has finished, so repeated
        // start calls during posting do not spawn a second thread.
        if (processingThread == null || processingThread != null && !processingThread.isAlive()) {
            processingThread = LmThreadFactory.getInstance().createNamedThread(this::postPendingUploadStatistics, getServiceName());
            // Replaces the name given by the factory with one that carries the current adjusted
            // time.
            processingThread.setName("PostUploadStats: " + SystemUtil.getAdjustedTime());
            processingThread.start();
        }
    }

    @Override
    public void stopProcessing() {
        // Guarded so processStopped fires at most once per instance, whether the stop comes from
        // the worker, the connectivity check or an outside caller.
        if (!stopRequested) {
            stopRequested = true;
            if (processListener != null) {
                processListener.processStopped(context, getServiceName());
            }
        }
    }

    /**
     * Runs on the worker thread. The outer loop re-queries trips after each pass, because a pass
     * can leave files pending after a failed request. It ends when the query returns an empty list
     * or failedAttempts exceeds 2. The inner break stops a pass as soon as the limit is hit.
     */
    private void postPendingUploadStatistics() {
        synchronized (lock) {
            List<UploadStatsData> uploadStatsData = fileDao.getUploadStatsData(SystemUtil.getAdjustedTime()   );
            AppLogger.getInstance(context);
            new StringBuilder("Trips To post upload stats:").append(uploadStatsData.size());
            while (uploadStatsData.size() > 0 && !isRetryLimitReached()) {
                for (UploadStatsData tripStatsData : uploadStatsData) {
                    if (isRetryLimitReached()) {
                        break;
                    }
                    postAllPendingUploadStatisticsForTrip(tripStatsData);
                }

                uploadStatsData = fileDao.getUploadStatsData(SystemUtil.getAdjustedTime());
                AppLogger.getInstance(context);
                new StringBuilder("Trips To post upload stats in loop:").append(uploadStatsData.size());
            }
            new StringBuilder("did all the work:").append(failedAttempts);
        }

        // Cleanup and stop run outside the lock, whether the loop finished its work or hit the
        // retry limit.
        ExpiredDataCleaner.cleanUpFileRecords(context);
        stopProcessing();
    }

    /**
     * Each pass fetches the trip's files that still have pending stats and posts them as one
     * batch. Every branch that ends a batch writes a status message through
     * updateUploadStatusMessages, and the loop depends on that update removing the files from
     * getTripFilesPendingStats. A failed request that is not dropped leaves its files pending, so
     * they are sent again until failedAttempts passes 2.
     */
    private void postAllPendingUploadStatisticsForTrip(UploadStatsData tripStatsData) {
        AppLogger.getInstance(context).logToFile("PostUploadStats", "postAllPendingUploadStatisticsForTrip", "Posting file upload statistics for trip:" + tripStatsData.tripId );
        // Keep posting the file upload statistics in loop until all are posted
        while (true) {
            List<LMFileInfo> pathFileInfos = fileDao.getTripFilesPendingStats(tripStatsData.tripId);
            if (pathFileInfos.size() == 0 || isRetryLimitReached()) {
                return;
            }
            new StringBuilder("postAllPendingUploadStatisticsForTrip:  tripId=").append(tripStatsData.tripId).append(", size=").append(pathFileInfos.size());
            JSONArray events = new JSONArray();
            JSONArray pathUploadStats = new JSONArray();
            buildUploadStatsJson(pathFileInfos, events, pathUploadStats);
            // Both arrays are empty when buildUploadStatsJson skipped every file (missing or zero
            // event index, or missing key) or every entry threw. The files are then marked with an
            // error instead of sending an empty body.
            if (events.length() == 0 && pathUploadStats.length() == 0) {
                AppLogger.getInstance(context).logErrorToFile("PostUploadStats", "postUploadStatisticsForTripFiles", "Unknown error while posting file upload statistics!, discarding all these files:" + LMFileDAO.extractFileNames(pathFileInfos));
                fileDao.updateUploadStatusMessages(pathFileInfos, ":Unknown Error");
                continue;
            }

            try {
                JSONObject data = new JSONObject();
                // Each key is added only when its array is non-empty, so the body can hold events,
                // routeFilesStatus, or both.
                if (events.length() > 0) {
                    data.put("events", events);
                }
                if (pathUploadStats.length() > 0) {
                    data.put("routeFilesStatus", pathUploadStats);
                }
                Trip trip = tripDao.getTrip(tripStatsData.tripId);
                // Without the trip, the fleet and driver ids needed for the URL are unknown, so
                // the batch is marked and skipped.
                if (trip == null) {
                    AppLogger.getInstance(context).logErrorToFile("PostUploadStats", "postUploadStatistics", "error: trip not found while posting file upload statistics!, discarding all these files:" + LMFileDAO.extractFileNames(pathFileInfos));
                    fileDao.updateUploadStatusMessages(pathFileInfos, ":trip not found");
                    continue;
                }
                // Example: fleetId F, driverId D and tripId T give
                // base/fleets/F/drivers/D/trips/T.
                String url = SensorFusion.getApiBaseUrl(context) + "/fleets/" + trip.fleetId + "/drivers/" + trip.driverId + "/trips/" + tripStatsData.tripId;
                SensorFusion.sendRequest(context, "PATCH", url, data.toString(), new NetworkTimeoutOperation() {
                    @Override
                    final void onSuccess(int statusCode, String response) {
                        AppLogger.getInstance(context).logToFile("NetworkOperation","onSuccess", "Successfully posted upload statistics for:" + LMFileDAO.extractFileNames(pathFileInfos));
                        // Success clears any failed-request record kept for this trip and sets an
                        // empty status message on the batch's files.
                        dataAccessObject.deleteFailedRequest(getFailedRequestId(tripStatsData.tripId));
                        fileDao.updateUploadStatusMessages(pathFileInfos, "");
                    }

                    @Override
                    final void onFailure(int statusCode, String response) {
                        // The counter is per instance and shared across all trips, so three
                        // failures on any mix of trips end the whole run.
                        failedAttempts ++;
                        // The failed-request record decides when to give up. If it sets
                        // dropRequest, the files are marked with the status code and the record is
                        // removed; otherwise the files stay pending for a later pass.
                        addOrUpdateFailedRequest(getFailedRequestId(tripStatsData.tripId), statusCode, context);
                        FailedHTTPRequest failedRequest = dataAccessObject.findFailedRequest(getFailedRequestId(tripStatsData.tripId));
                        if (failedRequest != null && failedRequest.dropRequest) {
                            AppLogger.getInstance(context).logErrorToFile("NetworkOperation","onFailure", "Error code:" + statusCode + " while posting file upload statistics discarding all these files:" + LMFileDAO.extractFileNames(pathFileInfos));
                            fileDao.updateUploadStatusMessages(pathFileInfos, ":dropped " + statusCode);
                            dataAccessObject.deleteFailedRequest(getFailedRequestId(tripStatsData.tripId));
                        }
                    }
                });
            } catch (JSONException e) {
                // A JSON error while building the body marks the whole batch with the exception
                // message.
                e.printStackTrace();
                AppLogger.getInstance(context).logErrorToFile("PostUploadStats", "postUploadStatisticsForTripFiles", "error:" + e.getMessage()  + " while posting file upload statistics !,  discarding all these files:" + LMFileDAO.extractFileNames(pathFileInfos));
                fileDao.updateUploadStatusMessages(pathFileInfos,  ":" + e.getMessage());

            }
        }
    }

    /**
     * Fills the two arrays supplied by the caller. Files with category pathInfo become entries in
     * pathUploadStats; files of any other category are merged into the event object for their
     * targetEventIndex in events. A JSON error on one file skips only that file's entry.
     */
    private static void buildUploadStatsJson(List<LMFileInfo> pathFileInfos, JSONArray events, JSONArray pathUploadStats) {
        for (LMFileInfo pathFileInfo : pathFileInfos) {
            // A zero index is treated like a missing one. Skipped files add nothing, and if every
            // file is skipped, the caller marks the batch with an error.
            if (pathFileInfo.targetEventIndex == null || pathFileInfo.targetEventKey == null ||  pathFileInfo.targetEventIndex == 0) {
                // discard.
                continue;
            }
            if (Objects.equals(pathFileInfo.category, "pathInfo")) {
                assert pathFileInfo.targetEventIndex != null;
                assert pathFileInfo.targetEventKey != null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("routeFileIndex", pathFileInfo.targetEventIndex);
                    jsonObject.put("status", pathFileInfo.uploadStatus);
                    if (pathFileInfo.uploadStatusReason != null) {
                        jsonObject.put("reason", pathFileInfo.uploadStatusReason);
                    }
                    if (pathFileInfo.uploadStatusMessage != null) {
                        jsonObject.put("message", pathFileInfo.uploadStatusMessage);
                    }
                    if (pathFileInfo.attemptCount != null) {
                        jsonObject.put("attemptCount", pathFileInfo.attemptCount);
                    }
                    if (pathFileInfo.networkType != null) {
                        jsonObject.put("networkType", pathFileInfo.networkType);
                    }
                    if (pathFileInfo.networkSubType != null) {
                        jsonObject.put("networkSubType", pathFileInfo.networkSubType);
                    }
                    if (pathFileInfo.signalStrength != null) {
                        jsonObject.put("signalStrength", pathFileInfo.signalStrength);
                    }
                    if (pathFileInfo.firstUploadAttemptTimestamp != null) {
                        // Timestamps are raised to no earlier than the file's own timestamp by the
                        // helpers below; statusUpdateTimestamp is written for every file.
                        jsonObject.put("firstUploadAttemptTimestamp", TimeFormats.formatIso(latestFirstUploadAttemptTimestamp(pathFileInfo)));
                    }
                    jsonObject.put("statusUpdateTimestamp", TimeFormats.formatIso(latestStatusUpdateTimestamp(pathFileInfo)));
                    if (pathFileInfo.uploadedTimestamp != null) {
                        jsonObject.put("uploadTimestamp", TimeFormats.formatIso(latestUploadedTimestamp(pathFileInfo)));
                    }
                    jsonObject.put("fileSize", pathFileInfo.fileSize);
                    jsonObject.put("timeTakenForUpload", pathFileInfo.timeTakenForUpload);
                    jsonObject.put("totalTimeTakenForUpload", pathFileInfo.totalTimeTakenForUpload);
                    jsonObject.put("totalUploadedDataSize", pathFileInfo.totalDataUploadedSize);
                    pathUploadStats.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                assert pathFileInfo.targetEventIndex != null;
                assert pathFileInfo.targetEventKey != null;
                try {
                    // Files with the same targetEventIndex share one event object, so their
                    // statuses accumulate under different keys of it.
                    JSONObject eventObject = getEventObject(pathFileInfo.targetEventIndex, events);
                    JSONObject uploadStatusObject = new JSONObject();
                    uploadStatusObject.put("status", pathFileInfo.uploadStatus);
                    if (pathFileInfo.uploadStatusReason != null) {
                        uploadStatusObject.put("reason", pathFileInfo.uploadStatusReason);
                    }
                    if (pathFileInfo.uploadStatusMessage != null) {
                        uploadStatusObject.put("message", pathFileInfo.uploadStatusMessage);
                    }
                    uploadStatusObject.put("statusUpdateTimestamp", TimeFormats.formatIso(latestStatusUpdateTimestamp(pathFileInfo)));

                    if (pathFileInfo.attemptCount != null) {
                        uploadStatusObject.put("attemptCount", pathFileInfo.attemptCount);
                    }
                    if (pathFileInfo.networkType != null) {
                        uploadStatusObject.put("networkType", pathFileInfo.networkType);
                    }
                    if (pathFileInfo.networkSubType != null) {
                        uploadStatusObject.put("networkSubType", pathFileInfo.networkSubType);
                    }
                    if (pathFileInfo.signalStrength != null) {
                        uploadStatusObject.put("signalStrength", pathFileInfo.signalStrength);
                    }
                    if (pathFileInfo.firstUploadAttemptTimestamp != null) {
                        uploadStatusObject.put("firstUploadAttemptTimestamp", TimeFormats.formatIso(latestFirstUploadAttemptTimestamp(pathFileInfo)));
                    }
                    if (pathFileInfo.uploadedTimestamp != null) {
                        uploadStatusObject.put("uploadTimestamp", TimeFormats.formatIso(latestUploadedTimestamp(pathFileInfo)));
                    }
                    uploadStatusObject.put("fileSize", pathFileInfo.fileSize);
                    uploadStatusObject.put("timeTakenForUpload", pathFileInfo.timeTakenForUpload);
                    uploadStatusObject.put("totalTimeTakenForUpload", pathFileInfo.totalTimeTakenForUpload);
                    uploadStatusObject.put("totalUploadedDataSize", pathFileInfo.totalDataUploadedSize);

                    // mediaFiles entries collect into an array, one element per file identified by
                    // source and fileIndex. Any other key stores one status object under key plus
                    // UploadStatus; for example, key video gives videoUploadStatus. A later file
                    // with the same key and index overwrites that object.
                    if (pathFileInfo.targetEventKey.equals("mediaFiles")) {
                        String eventKey = pathFileInfo.targetEventKey;
                        if (!eventObject.has(eventKey)) {
                            eventObject.put(eventKey, new JSONArray());
                        }
                        JSONArray mediaHighlights = eventObject.getJSONArray(eventKey);
                        JSONObject mediaHighlight = new JSONObject();
                        mediaHighlight.put("source", pathFileInfo.sourceType);
                        mediaHighlight.put("mediaFileIndex", pathFileInfo.fileIndex);
                        mediaHighlight.put("uploadStats", uploadStatusObject);
                        mediaHighlights.put(mediaHighlight);
                    } else {
                        eventObject.put(pathFileInfo.targetEventKey + "UploadStatus", uploadStatusObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the later of the file timestamp and its first attempt time. Callers check
     * firstUploadAttemptTimestamp for null first, because it is unboxed here.
     */
    private static long latestFirstUploadAttemptTimestamp(LMFileInfo pathFileInfo) {
        return Math.max(pathFileInfo.timestamp, pathFileInfo.firstUploadAttemptTimestamp);
    }

    private static long latestUploadedTimestamp(LMFileInfo pathFileInfo) {
        return Math.max(pathFileInfo.timestamp, pathFileInfo.uploadedTimestamp);
    }

    private static long latestStatusUpdateTimestamp(LMFileInfo pathFileInfo) {
        // Example: timestamp 1000, attemptCount 3 and uploadStatusTimestamp 900 give max(1003,
        // 900) = 1003; a null attemptCount adds 0.
        return Math.max(pathFileInfo.timestamp + (pathFileInfo.attemptCount != null ? pathFileInfo.attemptCount : 0), pathFileInfo.uploadStatusTimestamp);
    }

    /**
     * Linear search by eventIndex. If nothing matches, it appends a new object that holds only
     * eventIndex and returns it, so the result is always already in the array.
     */
    private static JSONObject getEventObject(int eventIndex, JSONArray events) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            if (Objects.equals(events.getJSONObject(i).get("eventIndex"), eventIndex)) {
                return events.getJSONObject(i);
            }
        }
        JSONObject eventObject = new JSONObject().put("eventIndex", eventIndex);
        events.put(eventObject);
        return eventObject;
    }

    private boolean isRetryLimitReached() {
        // True from the third failure on: with 0, 1 or 2 failures, posting continues.
        return failedAttempts > 2;
    }

    // Key under which failed upload-statistics requests for a trip are tracked
    private static String getFailedRequestId(String tripId) {
        // Example: trip id abc gives uploadStatistics_abc; a null id gives uploadStatistics_null.
        return "uploadStatistics_".concat(String.valueOf(tripId));
    }

    private ProcessListener processListener;
    /**
     * volatile because it is written by stopProcessing, which can run on the worker thread, and
     * read by the thread calling startProcessing.
     */
    private volatile boolean stopRequested = false;
    private Thread processingThread;
    DataAccessObject dataAccessObject;
    /**
     * Incremented in onFailure and read by isRetryLimitReached. It is never reset in this class,
     * so the limit covers the instance's whole lifetime.
     */
    int failedAttempts;
    private TripDAO tripDao;
    LMFileDAO fileDao;
}
