/*
 * Runs trip monitoring as a service built on BackgroundService. Starting builds a notification
 * from the SDK's notification provider and launches the service with job id 12345. Stopping
 * cancels the job under that same id and then sends the service an intent flagged "stop".
 */
package dalladex.lib;

import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RideMonitorService extends BackgroundService {

    /**
     * Throws NullPointerException if either the provider or its trip notification is null, so
     * nothing is launched without a notification.
     */
    static void startTripMonitoring(Context context) {
        NotificationProvider notificationProvider = SdkInstance.getNotificationProvider();
        if (notificationProvider == null) {
            throw new NullPointerException("Notification provider was null");
        }
        Notification notification = notificationProvider.notificationForTrip();

        if (notification == null) {
            throw new NullPointerException("notification for trip is null");
        }

        NotificationData notificationData = new NotificationData(notification, notificationProvider.getNotificationId());
        // This id must match the one cancelled in stopTripMonitoring.
        launchService(context, RideMonitorService.class, notificationData, 12345);
    }

    static void stopTripMonitoring(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            scheduler.cancel(12345);
        }
        Intent intent = new Intent(context, RideMonitorService.class);
        intent.putExtra("stop", true);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override final int getJobId() { return 0; }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
