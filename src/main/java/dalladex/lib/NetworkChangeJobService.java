/*
 * Schedules a single persisted job under one fixed id that runs once any network is available. If
 * both data and file transfer are allowed when it starts, an upload-type job starts the upload
 * service and any other job runs the alarm receiver. Otherwise the job is scheduled again with a
 * longer delay.
 */
package dalladex.lib;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkChangeJobService extends JobService {
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static final int jobId = 123123;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void cancelJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.cancel(jobId);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void scheduleUpload(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("delay", 0);
        // -111 is the marker onStartJob checks to choose the upload path.
        bundle.putInt("type", -111);
        enqueueJob(context, bundle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static void scheduleDelayed(Context context) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putInt("delay", 0);
        enqueueJob(context, bundle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void enqueueJob(Context context, PersistableBundle bundle) {
        int delay = bundle.getInt("delay");
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, NetworkChangeJobService.class));
        // delay is the minimum wait in milliseconds before the job may run, and setPersisted keeps
        // the job across reboots.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setMinimumLatency(delay)
                .setExtras(bundle)
                .setPersisted(true);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (SdkInstance.getConnectivityInfo().canDataTx(getApplicationContext()) &&
                SdkInstance.getConnectivityInfo().canFileTx(getApplicationContext())) {
            if (jobParameters.getExtras().getInt("type", 0) == -111) {
                SampleQueue.post(this::triggerDataUpload);
                // Returning false reports the job finished at once; the posted upload runs outside
                // the job.
                return false;
            }
            // Any job without the upload marker runs the alarm receiver directly, with a null
            // intent.
            new AlarmReceiver().onReceive(getApplicationContext(), null);
            return false;
        } else {
            // Each blocked run adds one minute, capped at ten minutes: 0 becomes 60000, then
            // 120000, and from the tenth retry on it stays at 600000. The same extras are passed
            // on, so an upload job keeps its type.
            int delay = Math.min(jobParameters.getExtras().getInt("delay", 0) + 60000, 600000);
            jobParameters.getExtras().putInt("delay", delay);
            enqueueJob(getApplicationContext(), jobParameters.getExtras());
            return false;
        }
    }

    private void triggerDataUpload() {
        LMService.startComponent(getApplicationContext(), DataUploadService.class, !TripStatus.getInstance().isTripRunning());
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule a job it stops.
        return false;
    }
}
