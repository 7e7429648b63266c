/*
 * Updates stored DVR requests from local broadcasts about video generation, file upload and
 * request acceptance. register subscribes a new receiver on the given local broadcaster. onReceive
 * checks the intent and moves the work onto SampleQueue. There handleRequest loads the request by
 * file name, sets its status, message and retry count from the action's extras, saves them and
 * reports an event. Reaching status 3, 5, 6, 7 or 8 also starts DVRHandlerService.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class DvrRequestReceiver extends BroadcastReceiver {

    /**
     * Subscribes to three actions and two categories, and creates a new receiver instance on each
     * call.
     */
    static void register(LMLocalBroadcast localBroadcast) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("video_generation_complete");
        intentFilter.addAction("file_upload_complete");
        intentFilter.addAction("dvr_request_accepted");
        intentFilter.addCategory("dvr_data_item");
        intentFilter.addCategory("time_lapse_data_item");
        localBroadcast.registerReceiver(new DvrRequestReceiver(), intentFilter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final DataAccessObject dataAccessObject = AppDatabase.getDataAccessObject(appContext);
        final String action = intent.getAction();
        final String fileName = intent.getStringExtra("extra_video_filename");
        // Intents that lack an action or the extra_video_filename extra are dropped before
        // anything is queued.
        if (null == action) {
            return;
        }
        if (null == fileName) {
            return;
        }
        final DvrRequestReceiver receiver = this;
        // The lookup and the writes run later on SampleQueue, not on the thread that delivered the
        // broadcast.
        SampleQueue.post(() -> {
            receiver.handleRequest(dataAccessObject, fileName, action, appContext, intent);
        });
    }

    private void handleRequest(DataAccessObject dataAccessObject, String fileName, String action, Context appContext, Intent intent) {
        // A file name with no stored request ends the handling with no update and no event.
        DVRRequest dvrRequest = dataAccessObject.getDvrRequestByFileName(fileName);
        if (dvrRequest == null) {
            return;
        }
        // Actions are compared ignoring case.
        if (action.equalsIgnoreCase("video_generation_complete")) {
            LMFileDAO lmFileDAO = AppDatabase.getLMFileDao(appContext);
            MediaGenerationStatus mediaGenerationStatus = intent.getParcelableExtra("extra_media_generate_result");
            // With no generation result the request keeps its fields but is still saved and
            // reported below.
            if (mediaGenerationStatus != null) {
                AppLogger.getInstance(appContext).logDebug("DVRReceiver", "onMediaGenerationStatusChanged", "Result for UploadRequest:" + dvrRequest.notificationId + " - " + mediaGenerationStatus);
                // Result 0 gives status 2 and resets retries. Any other result gives status 6 and
                // counts a retry. If that result is also cancelled, the status becomes 8, or 5
                // when the result is 2, and the records of both the video file and the acc file
                // are removed.
                if (mediaGenerationStatus.result == 0) {
                    dvrRequest.retryCount = 0;
                    dvrRequest.message = mediaGenerationStatus.message;
                    dvrRequest.status = 2;
                } else {
                    dvrRequest.message = mediaGenerationStatus.message;
                    dvrRequest.status = 6;
                    dvrRequest.retryCount++;
                    if (mediaGenerationStatus.cancelled) {
                        dvrRequest.status = 8;
                        if (mediaGenerationStatus.result == 2) {
                            dvrRequest.status = 5;
                        }
                        //delete files from db incase of failure
                        lmFileDAO.deleteByFileName(dvrRequest.fileName);
                        lmFileDAO.deleteByFileName(dvrRequest.accFileName);
                    }
                }
            }
        } else if (action.equalsIgnoreCase("file_upload_complete")) {
            // A missing UPLOAD_RESULT reads as -1; like any value other than 1, 2 or 3, it leaves
            // the status as it was.
            int result = intent.getIntExtra("UPLOAD_RESULT", -1);
            if (result == 1) {//SUCCESS
                AppLogger.getInstance(appContext).logDebug("DVRReceiver", "onReceive", "Successfully uploaded " + dvrRequest.requestType + " file for UploadRequest:" + dvrRequest.notificationId);
                dvrRequest.retryCount = 0;
                dvrRequest.status = 3;
            } else if (result == 2) {//FAILURE
                AppLogger.getInstance(appContext).logWarningToFile("DVRReceiver", "onReceive", "Failed to upload " + dvrRequest.requestType + " file for UploadRequest:" + dvrRequest.notificationId + " could be due timeout[maybe lost connection]");
                dvrRequest.retryCount++;
                dvrRequest.message = "failed to upload";
                dvrRequest.status = 7;
            } else if (result == 3) {//UNKNOWN_ERROR
                AppLogger.getInstance(appContext).logWarningToFile("DVRReceiver", "onReceive", "Unknown error! while uploading " + dvrRequest.requestType + " file for UploadRequest:" + dvrRequest.notificationId + " looks like file was deleted or never created");
                // Unlike result 2, this ends the request as status 8 without counting a retry.
                dvrRequest.status = 8;
                dvrRequest.message = "request cancelled";
            }
        } else if (action.equalsIgnoreCase("dvr_request_accepted")) {
            // Acceptance sets status 1; image requests also broadcast a capture request for the
            // request's file name.
            dvrRequest.status = 1;
            String.format("handlerRequest:%s acknowledged", dvrRequest.hashCode());
            if ("image".equals(dvrRequest.requestType)) {
                AdasEngine.broadcastImageCaptureRequest(appContext, dvrRequest.fileName);
            }
        }
        // Stored by notification id. The event is reported even when no field changed.
        dataAccessObject.updateDvrRetryStatus(dvrRequest.status, dvrRequest.message, dvrRequest.retryCount, dvrRequest.notificationId);
        new StringBuilder("handlerRequest:updated-").append(dvrRequest.toString());
        EventReporter.reportEvent(new Callback.DVRRequestEvent(dvrRequest, dvrRequest.status));
        // The third argument is true only when no trip is running.
        if (dvrRequest.status == 8 ||
                dvrRequest.status == 5 ||
                dvrRequest.status == 6 ||
                dvrRequest.status == 7 ||
                dvrRequest.status == 3) {
            // a request finished or failed: start the handler service to process the remaining work
            LMService.startComponent(appContext, DVRHandlerService.class, !TripStatus.getInstance().isTripRunning());
        }
    }
}
