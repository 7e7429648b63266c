package dalladex.lib;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reports the status of pending DVR requests to the server's notifications/reply endpoint on one
 * named background thread. startProcessing tells the optional listener it started and then starts
 * the thread built in the constructor. run holds a lock shared by all instances and loops: it
 * counts pending requests at the adjusted time, stops when there are none or when failureCount has
 * reached 5, and otherwise posts a JSON reply for each pending request with a per-request
 * callback. The callbacks update or delete request rows and raise failureCount, and those are the
 * only changes visible here that can end the loop. When the loop ends, even through an exception,
 * stopProcessing notifies the listener.
 */
public class DVRHandlerService implements Runnable, ProcessingService {

    /**
     * Raised only by the reply callbacks' onFailure and never reset, so once it reaches 5 this
     * instance's run stops.
     */
    int failureCount;
    final Context context;
    final DataAccessObject dataAccessObject;
    /**
     * Created once in the constructor; Thread.start may only be called once, so a second
     * startProcessing on the same instance throws IllegalThreadStateException.
     */
    final private Thread thread;
    private ProcessListener processListener;

    /**
     * Static, so runs of separate instances are serialized rather than posting the same pending
     * requests at the same time.
     */
    private final static Object lock = new Object();

    /**
     * Built with the same number that getID returns.
     */
    final static StreamParamCalculator descriptor = new StreamParamCalculator(15362534,
            DVRHandlerService.class);

    public DVRHandlerService(Context context) {
        this.context = context;
        dataAccessObject = AppDatabase.getDataAccessObject(this.context);
        thread = LmThreadFactory.getInstance().createNamedThread(this, getServiceName());
    }

    /**
     * Lets callers check for work without starting a thread, using the same count query and
     * adjusted clock as the run loop; for example, a count of 0 returns false.
     */
    public static boolean hasPendingWork(Context context) {
        DataAccessObject dao = AppDatabase.getDataAccessObject(context);
        long currentTimeMS = SystemUtil.getAdjustedTime();
        int count = dao.countPendingDvrRequests(currentTimeMS);
        return count > 0;
    }

    @Override
    public void run() {
        synchronized (lock) {
            try {
                while (true) {
                    // The count is taken fresh on every pass, so requests that callbacks deleted
                    // or updated since the last pass are no longer counted.
                    int pendingRequestCount = dataAccessObject.countPendingDvrRequests(SystemUtil.getAdjustedTime());
                    if (pendingRequestCount <= 0) {
                        break;
                    }

                    // Caps the loop: for example, after five failed posts it ends even if requests
                    // remain pending.
                    if (failureCount >= 5) {
                        break;
                    }
                    // Reads the clock again, so the list may differ slightly from the count taken
                    // above.
                    DVRRequest[] pendingRequests = dataAccessObject.getPendingDvrRequests(SystemUtil.getAdjustedTime());
                    for (DVRRequest dvrRequest : pendingRequests) {
                        // Only "image" requests take this branch; any other type, video included,
                        // goes to the branch that also sends the acc file link.
                        if (DVRRequest.REQUEST_TYPE_IMAGE.equals(dvrRequest.requestType)) {
                            String statusName = toStatusName(dvrRequest);
                            ImageReplyCallback callback = new ImageReplyCallback(this, dvrRequest);
                            JSONObject reply = new JSONObject();
                            // If a put throws, the exception is only printed and the reply is
                            // still posted with whatever fields were added before it.
                            try {
                                reply.put("notificationId", dvrRequest.notificationId);
                                JSONObject data = new JSONObject();
                                JSONObject link = new JSONObject();
                                link.put("fileName", dvrRequest.fileName);
                                link.put("fileType", "violationMedia");
                                // The region id is read from preferences for every request instead
                                // of being cached.
                                link.put("regionId", PreferenceStore.getValue(context, "region_id"));
                                data.put("link", link);
                                data.put("message", dvrRequest.message);
                                reply.put("data", data);
                                reply.put("status", statusName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SensorFusion.postRequest(context, SensorFusion.getApiBaseUrl(context) + "notifications/reply",
                                    reply.toString(), callback);
                        } else {
                            // Same reply as the image branch, plus an accLink object of type
                            // eventBinFiles and the top-level accUploadStatus.
                            String statusName = toStatusName(dvrRequest);
                            EventReplyCallback callback = new EventReplyCallback(this, dvrRequest);
                            JSONObject reply = new JSONObject();
                            try {
                                reply.put("notificationId", dvrRequest.notificationId);
                                JSONObject data = new JSONObject();
                                JSONObject link = new JSONObject();
                                link.put("fileName", dvrRequest.fileName);
                                link.put("fileType", "violationMedia");
                                link.put("regionId", PreferenceStore.getValue(context, "region_id"));
                                data.put("link", link);
                                JSONObject accLink = new JSONObject();
                                accLink.put("fileName", dvrRequest.accFileName);
                                accLink.put("fileType", "eventBinFiles");
                                accLink.put("regionId", PreferenceStore.getValue(context, "region_id"));
                                data.put("accLink", accLink);
                                data.put("message", dvrRequest.message);
                                reply.put("data", data);
                                reply.put("status", statusName);
                                reply.put("accUploadStatus", dvrRequest.accUploadStatus);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SensorFusion.postRequest(context, SensorFusion.getApiBaseUrl(context) + "notifications/reply",
                                    reply.toString(), callback);
                        }
                    }
                }
                // Normal exit: the listener learns the run has ended.
                stopProcessing();
            } catch (Exception e) {
                e.printStackTrace();
                EventReporter.insertEvent(context, new Event.EventBuilder(context,
                        "DVRRequestError")
                        .addAttribute("exception", e.getMessage()));
                stopProcessing();
            }
        } // synchronized ends
    }

    /**
     * Maps the stored status code to the name sent to the server; for example 2 gives "STARTED", 6
     * or 7 gives "FAILED", and 0 or any unlisted code such as 4 gives "PENDING".
     */
    static String toStatusName(DVRRequest dvrRequest) {
        String statusName;
        switch (dvrRequest.status) {
            case DVRRequest.ACKNOWLEDGED:
                statusName = "ACKNOWLEDGED";
                break;
            case DVRRequest.MEDIA_GENERATED:
                statusName = "STARTED";
                break;
            case DVRRequest.UPLOADED:
                statusName = "FINISHED";
                break;
            case DVRRequest.UNAVAILABLE:
                statusName = "UNAVAILABLE";
                break;
            case DVRRequest.UPLOAD_FAILED:
            case DVRRequest.MEDIA_GEN_FAILED:
                statusName = "FAILED";
                break;
            case DVRRequest.CANCELLED:
                statusName = "CANCELLED";
                break;
            default:
                statusName = "PENDING";
        }
        return statusName;
    }

    @Override
    public String getServiceName() {
        // Gives "DVRHandlerService", used both as the thread name and as the name passed to the
        // listener.
        return getClass().getSimpleName();
    }

    @Override
    public int getID() {
        return 15362534;
    }

    @Override
    public void startProcessing(Context context, Bundle optionalParams, ProcessListener listener) {
        if (listener != null) {
            this.processListener = listener;
            this.processListener.processStarted(this.context, getServiceName());
        }

        if (thread != null)
            thread.start();
    }

    @Override
    public void stopProcessing() {
        // Does not interrupt the thread; it only notifies the listener, if one was set.
        if (this.processListener != null)
            this.processListener.processStopped(context, getServiceName());
    }
}
