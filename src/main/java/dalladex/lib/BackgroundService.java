/*
 * Base for services that can run in the foreground with a notification, as a JobScheduler job, or
 * as a plain started service. launchService picks the start path. onStartCommand promotes the
 * service to the foreground when the intent carries notification data, and handles a "stop" extra.
 * stop() posts tearDown to the main thread, which cancels the job under getJobId(), unregisters
 * the re-foreground receiver, stops the service and broadcasts that it stopped. The
 * JobServiceEngine created in onCreate supplies the binder that onBind returns.
 */
package dalladex.lib;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BackgroundService extends Service {
  /**
   * Created only on API 26 and above, and its binder is what onBind hands out, so the job system
   * can drive this service through it.
   */
  private JobServiceEngine jobEngine;

  @Nullable
  private BroadcastReceiver foregroundStopReceiver;

  // Starts the service in the foreground when notification data is given, otherwise as a job or a plain service
  static void launchService(Context context,
                            Class serviceClass,
                            NotificationData notificationData,
                            int jobId) {
    // Notification data alone selects the foreground path, and it travels in the intent so that
    // onStartCommand can pass it to startForeground.
    boolean foreground = notificationData != null;
    Intent intent = new Intent(context, serviceClass);
    if (foreground) {
      intent.putExtra("notificationData", notificationData);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && foreground) {
      context.startForegroundService(intent);
    } else if (SystemUtil.isOreoOrAbove()) {
      // The work item carries only the isJobIntentService flag, not the notification data.
      // setOverrideDeadline(0) lets the job run without waiting on other constraints.
      Intent jobIntent = new Intent();
      jobIntent.putExtra("isJobIntentService", true);
      JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
      jobScheduler.enqueue(
          new JobInfo.Builder(jobId, new ComponentName(context, serviceClass))
              .setOverrideDeadline(0)
              .build(),
          new JobWorkItem(jobIntent));
    } else {
      context.startService(intent);
    }
  }
  /**
   * tearDown cancels the job with this id, so it has to equal the jobId given to launchService for
   * the cancel to reach that job.
   */
  abstract int getJobId();

  @Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      jobEngine = new JobServiceEngine(this) {
        @Override
        public final boolean onStartJob(JobParameters jobParameters) {
          return true;
        }
        @Override
        public final boolean onStopJob(JobParameters jobParameters) {
          return true;
        }
      };
    }
  }

  @Nullable
  @Override
  public final IBinder onBind(@NonNull Intent intent) {
    new StringBuilder("onBind: bind....").append(intent.toString());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && jobEngine != null) {
      return jobEngine.getBinder();
    }
    return null;
  }

  @Override
  public final int onStartCommand(@Nullable Intent intent, int flags, int startId) {
    new StringBuilder("onStartCommand: started:").append(intent != null? intent.toString() : "null");
    NotificationData notificationData = intent != null? (NotificationData)intent.getParcelableExtra("notificationData") : null;
    if (notificationData != null) {
      // Foreground promotion happens on every start that carries notification data, not only the
      // first, and passes the data's id and n.
      startForeground(notificationData.id, notificationData.n);
      // The null check keeps a single receiver per instance even when several starts carry
      // notification data.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && foregroundStopReceiver == null) {
        // Re-enters the foreground when another service broadcasts that it stopped
        foregroundStopReceiver = new BroadcastReceiver() {
          @Override
          public final void onReceive(Context context, Intent intent) {
            startForeground(notificationData.id, notificationData.n);
          }
        };
        LMLocalBroadcast.getInstance(this).registerReceiver(foregroundStopReceiver,
            new IntentFilter("dalladex.lib.foregroundServiceStopped"));
      }
    }
    // A stop request is handled after promotion, so a stop intent that also carries notification
    // data still calls startForeground first.
    if (intent != null && intent.getBooleanExtra("stop", false)) {
      stop();
    }
    super.onStartCommand(intent, flags, startId);
    // With START_NOT_STICKY the system does not recreate the service after killing it.
    return Service.START_NOT_STICKY;
  }

  /**
   * Tears the service down on the main thread.
   */
  protected final void stop() {
    // Posting makes tearDown run on the main looper whatever thread calls stop, and only after the
    // current call returns.
    new Handler(Looper.getMainLooper()).post(() -> {
      tearDown();
    });
  }

  private void tearDown() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      JobScheduler jobScheduler = getSystemService(JobScheduler.class);
      if (jobScheduler != null) {
        jobScheduler.cancel(getJobId());
      }
    }
    // The receiver is unregistered before the broadcast below, so this service does not re-promote
    // itself from its own stop notice.
    if (foregroundStopReceiver != null) {
      LMLocalBroadcast.getInstance(this).unregisterReceiver(foregroundStopReceiver);
    }
    stopSelf();
    // sendBroadcastSync runs the other services' receivers before returning, so they call
    // startForeground again right after this one stops.
    if (foregroundStopReceiver != null) {
      LMLocalBroadcast.getInstance(this).sendBroadcastSync(new Intent("dalladex.lib.foregroundServiceStopped"));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (foregroundStopReceiver != null) {
      LMLocalBroadcast.getInstance(this).unregisterReceiver(foregroundStopReceiver);
    }
    // Cleared after unregistering, so the field never points at a receiver that is no longer
    // registered.
    foregroundStopReceiver = null;
  }
}
