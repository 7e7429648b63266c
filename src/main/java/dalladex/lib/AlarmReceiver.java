package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Resumes the pending uploads once the network allows it. The intent is null when the network
 * job calls in. Without a usable network the job is scheduled to call again.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        AppLogger.getInstance(appContext).logToFile("AlarmReceiver", "onReceive",
                "action=" + (intent != null ? intent.getAction() : null));
        if (!SdkInstance.getConnectivityInfo().canDataTx(appContext)) {
            NetworkChangeJobService.scheduleDelayed(appContext);
            return;
        }
        boolean foreground = !TripStatus.getInstance().isTripRunning();
        LMService.startComponent(appContext, DataUploadService.class, foreground);
        if (SdkInstance.getConnectivityInfo().canFileTx(appContext)) {
            LMService.startComponent(appContext, FileUploadService.class, foreground);
        }
    }
}
