/*
 * Listens on the library's local broadcast for the DVR notify action and runs each check on the
 * given handler. A check looks up the pending DVR requests stored for the connected device and
 * sends them all in one request through the SmartCamConnection. On a true response it broadcasts
 * each requested file name. A check runs once at construction and again on every broadcast, and
 * unregister stops listening.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.List;

final class DvrNotifyReceiver extends BroadcastReceiver {
    private final Context appContext;
    private final SmartCamConnection requestHandler;
    private final Handler handler;
    /**
     * Set by unregister and checked at the start of each posted task, so checks queued before
     * unregistering do nothing.
     */
    private boolean unregistered;
    private final DataAccessObject dao;

    DvrNotifyReceiver(Context context, Handler handler, SmartCamConnection requestHandler) {
        this.appContext = context;
        this.requestHandler = requestHandler;
        this.handler = handler;
        this.dao = AppDatabase.getDataAccessObject(context);
        IntentFilter intentFilter = new IntentFilter("action_smartcam_dvr_notify");
        LMLocalBroadcast.getInstance(context).registerReceiver(this, intentFilter);

        // check if there are any pending dvr requests and send the request with all the pending file names
        this.handler.post(this::processPendingRequests);
    }

    @Override
    public final void onReceive(Context ignored, Intent ignored2) {
        // Run on the handler thread
        handler.post(this::processPendingRequests);
    }

    private void processPendingRequests() {
        if (unregistered) {
            return;
        }
        List<DVRRequest> dvrRequests = dao.getPendingDvrRequestsByDevice(requestHandler.getId());
        if (dvrRequests.size() == 0) {
            return;
        }
        PendingDVRRequests.Response response =
                requestHandler.pendingDVRRequests(new PendingDVRRequests.Request(dvrRequests));
        // A null or false response broadcasts nothing, and nothing here changes the stored
        // requests.
        if (response != null && response.value) {
            // Send broadcast of the file name
            for (DVRRequest request: dvrRequests) {
                AdasEngine.broadcastDvrRequest(appContext, request.fileName);
            }
        }
    }

    final void unregister() {
        unregistered = true;
        LMLocalBroadcast.getInstance(appContext).unregisterReceiver(this);
    }
}
