/*
 * Handles the server's answer to a status reply posted for a non-image DVR request. On success it
 * records the sent status and deletes the request once its status is final. On failure it records
 * the failure through the inherited addOrUpdateFailedRequest, deletes both records when that
 * record says to drop the request, and raises the service's failureCount. That counter caps the
 * service's run loop at five failures.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

final class EventReplyCallback extends NetworkTimeoutOperation {
    private DVRRequest dvrRequest;
    private DVRHandlerService service;
    EventReplyCallback(DVRHandlerService service, @NonNull DVRRequest dvrRequest) {
        this.service = service;
        this.dvrRequest = dvrRequest;
    }

    /**
     * A success stores the status just sent, in memory and in the row matched by notificationId.
     */
    @Override
    final void onSuccess(int responseCode, String serverResponse) {
        AppLogger.logInfoLine("Updated current UploadRequest[" + dvrRequest.notificationId + "] status[" + DVRHandlerService.toStatusName(dvrRequest) + "]");
        dvrRequest.last_uploaded_status = dvrRequest.status;
        service.dataAccessObject.updateDvrLastUploadedStatus(dvrRequest.last_uploaded_status, dvrRequest.notificationId);
        // Only statuses 3, 5 and 8 end the request; 6 and 7 are reported as "FAILED" but the row
        // is kept.
        if (dvrRequest.status == DVRRequest.UPLOADED
                || dvrRequest.status == DVRRequest.UNAVAILABLE
                || dvrRequest.status == DVRRequest.CANCELLED) {
            // done with this request
            service.dataAccessObject.deleteDvrRequest(dvrRequest);
            AppLogger.logInfoLine("Done with UploadRequest:" + dvrRequest.notificationId);
        }
    }

    @Override
    final void onFailure(int responseCode, String serverResponse) {
        // The failure is recorded first, so the lookup below sees the record as updated for this
        // response.
        addOrUpdateFailedRequest(dvrRequest.notificationId, responseCode, service.context);
        FailedHTTPRequest failedHTTPRequest = service.dataAccessObject.findFailedRequest(dvrRequest.notificationId);
        // When the failed-request record says to drop, both it and the DVR request are deleted, so
        // the request is not posted again.
        if (failedHTTPRequest != null && failedHTTPRequest.dropRequest) {
            service.dataAccessObject.deleteFailedRequest(failedHTTPRequest.requestId);
            service.dataAccessObject.deleteDvrRequest(dvrRequest);
        }
        // With no failed record found, the current adjusted time is logged in place of a retry
        // time.
        AppLogger.logErrorLine("Failed to update current UploadRequest status[" + DVRHandlerService.toStatusName(dvrRequest) + "] for:" + dvrRequest.notificationId + " Will retry after:" + (failedHTTPRequest != null ? failedHTTPRequest.nextAttemptTimestamp : SystemUtil.getAdjustedTime()) + "ms");
        // Counts toward the limit of 5 at which DVRHandlerService.run stops looping.
        service.failureCount++;
    }
}
