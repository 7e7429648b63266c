/*
 * Base response handler that routes an HTTP result to onSuccess or onFailure, with code 0 meaning
 * no response was received. onConnectionTimeout runs for code 0 even after stopListening, while
 * the success and failure hooks stop firing once stopped. addOrUpdateFailedRequest is a helper for
 * subclasses: it counts failed attempts in the database and schedules the next try from
 * RetryPolicy's backoff intervals.
 */
package dalladex.lib;

import android.content.Context;

abstract class NetworkOperation implements ResponseListener {
    final static String TAG = "NetworkOperation";
    private boolean stop = false;

    @Override
    public void onResponse(Context context, int responseCode, String response) {
        // A null body becomes the text "no response", so the hooks never receive null.
        if (response == null) response = "no response";

        if (responseCode == 0) {
            onConnectionTimeout(context);
        }

        if (stop) return;

        // Code 0 or any code from 300 up is a failure. Everything else, including 1xx and 2xx,
        // goes to onSuccess.
        if (responseCode == 0 || responseCode >= 300) {
            onFailure(responseCode, response);
        } else {
            onSuccess(responseCode, response);
        }
    }

    @Override
    public void stopListening() {
        stop = true;
    }

    void addOrUpdateFailedRequest(String requestId, int responseCode, Context context) {
        // Nothing is recorded when no response was received
        if (responseCode == 0) return;

        // Retrieve existing record for the request ID
        DataAccessObject dao = AppDatabase.getDataAccessObject(context);
        FailedHTTPRequest failedRequest = dao.findFailedRequest(requestId);

        // Create new entry for failed request if necessary
        if (failedRequest == null) {
            failedRequest = new FailedHTTPRequest();
            failedRequest.requestId = requestId;
            // The record is inserted with default fields, and the counters set below are written
            // by the final update.
            dao.insertFailedRequest(failedRequest);
        }

        // update entry with current failure details
        failedRequest.lastAttemptTimestamp = SystemUtil.getAdjustedTime();
        failedRequest.lastAttemptResponseCode = responseCode;
        failedRequest.attemptCount++;
        // After incrementing, attemptCount is used as an index into the intervals, and the request
        // is dropped once it reaches their length. For example, with 3 intervals, attempts 1 and 2
        // wait intervals[1] and intervals[2], and the third attempt is dropped.
        int[] backoffIntervals = RetryPolicy.getBackoffIntervals(responseCode);
        if (failedRequest.attemptCount >= backoffIntervals.length) {
            failedRequest.dropRequest = true;
            failedRequest.nextAttemptTimestamp = Long.MAX_VALUE;
            AppLogger.getInstance(context).logErrorToFile(
                    TAG,
                    "addOrUpdateFailedRequest",
                    "HTTP request failed! Dropping it ID:" + requestId);

        } else {
            failedRequest.nextAttemptTimestamp = SystemUtil.getAdjustedTime() +
                    backoffIntervals[failedRequest.attemptCount];
            AppLogger.getInstance(context).logErrorToFile(
                    TAG,
                    "addOrUpdateFailedRequest",
                    "HTTP request failed! Postponing it until:"
                            + failedRequest.nextAttemptTimestamp + " ID:" + requestId);
        }

        dao.updateFailedRequest(failedRequest);
    }

    abstract void onSuccess(int responseCode, String response);
    abstract void onFailure(int responseCode, String response);
    abstract void onConnectionTimeout(Context context);
}
