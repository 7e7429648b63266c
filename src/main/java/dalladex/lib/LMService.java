/*
 * Runs named background components, one instance per simple class name, inside a single Android
 * service, and stops the service once none remain. startComponent asks the component's static
 * hasPendingWork by reflection, may build a foreground notification, and posts launchService to
 * the main thread. launchService sends a start intent; if that throws on API 26+, it enqueues a
 * JobScheduler job instead. onStartCommand and the JobServiceEngine's onStartJob both resolve the
 * name through serviceInfoMap, create the instance reflectively and call startProcessing with the
 * shared processListener. When a component reports it has stopped, it is removed from the static
 * serviceInstances map; once the map is empty, a "stop" intent ends the service.
 */
package dalladex.lib;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class LMService extends Service {

    private JobServiceEngine jobServiceEngine;
    private static JobScheduler jobScheduler;
    /**
     * Keyed by simple class name; each value's getCameraClass gives the component class to
     * construct and getCameraId gives the job id used for the JobScheduler fallback.
     */
    private final static HashMap<String, StreamParamCalculator> serviceInfoMap;
    private static ProcessListener processListener;
    /**
     * Running components keyed by name; an empty map means no work is in progress, which drives
     * sync-status checks and service shutdown.
     */
    private static HashMap<String, ProcessingService> serviceInstances;
    private Context appContext;
    private PowerManager.WakeLock wakeLock;
    /**
     * True after startForeground has been called with a notification, so launchService does not
     * ask for a second foreground start.
     */
    private static AtomicBoolean foregroundActive;
    /**
     * Set by any non-stop start intent and cleared in onDestroy, so a stop intent is only sent
     * while the service has actually been started.
     */
    private static AtomicBoolean startRequested;
    private TripStatus.TripStatusChange tripStatusListener;

    static {
        serviceInfoMap = new HashMap<>();
        serviceInfoMap.put(DataUploadService.class.getSimpleName(), DataUploadService.logger);
        serviceInfoMap.put(EventVideoGenerationService.class.getSimpleName(), EventVideoGenerationService.eventGenServiceInfo);
        serviceInfoMap.put(DVRHandlerService.class.getSimpleName(), DVRHandlerService.descriptor);
        serviceInfoMap.put(FileUploadService.class.getSimpleName(), FileUploadService.logger);
        serviceInfoMap.put(PostUploadStatisticsService.class.getSimpleName(), PostUploadStatisticsService.serviceDescriptor);
        serviceInfoMap.put(AudioAlertDownloadService.class.getSimpleName(), AudioAlertDownloadService.logger);
        processListener = new ProcessListener() {
            @Override
            public synchronized void processStopped(Context ctx, final String serviceName) {
                // Posted to the main thread so the map removal runs on the thread that
                // launchService and the rest of this service use.
                SystemUtil.postToMain(() -> handleProcessStopped(serviceName, ctx));
            }

            private static void handleProcessStopped(final String serviceName, final Context ctx) {
                AppLogger.getInstance(ctx);

                ProcessingService serviceInstance = serviceInstances.get(serviceName);
                // Removing before the emptiness checks below lets the last finishing component
                // trigger both the sync check and the stop request.
                serviceInstances.remove(serviceName);
                if (serviceInstance != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        if (jobScheduler != null) {
                            // The pending job for this component is cancelled so it does not rerun
                            // work that has already finished.
                            jobScheduler.cancel(serviceInstance.getID());
                        }
                    }
                }

                if (serviceInstances.isEmpty()) {
                    DataSyncStatusManager.checkSyncStatus(ctx);
                }


                // Ask the service to stop itself once no component is running
                if (serviceInstances.isEmpty() && startRequested.get()) {
                    final Intent stopReq = new Intent(ctx, LMService.class);
                    stopReq.putExtra("stop", true);
                    try {
                        ctx.startService(stopReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public synchronized void processStarted(Context ctx, final String serviceName) {
                SystemUtil.postToMain(() -> handleProcessStarted(serviceName, ctx));
            }

            private static void handleProcessStarted(final String serviceName, final Context ctx) {
                AppLogger.getInstance(ctx);
            }
        };

        serviceInstances = new HashMap<>();
        foregroundActive = new AtomicBoolean(false);
        startRequested = new AtomicBoolean(false);
    }

    /**
     * Does nothing when the component reports no pending work; otherwise the launch is posted to
     * the main thread with an optional foreground notification.
     */
    static void startComponent(Context ctx, Class<?> serviceInstance, boolean startForeground) {
        final Context appCtx = ctx.getApplicationContext();
        boolean hasPendingWork = checkPendingWork(appCtx, serviceInstance);
        if (hasPendingWork) {
            NotificationData notifData = null;
            NotificationProvider provider = SdkInstance.getNotificationProvider();
            // A notification is only attached when a foreground start is asked for and the
            // provider returns one; otherwise the service is started normally.
            if (startForeground && provider != null) {
                Notification notif = provider.notificationForDataUpload();
                if (notif != null) {
                    notifData = new NotificationData(notif, provider.getNotificationId());
                }
            }

            final NotificationData dat = notifData;
            SystemUtil.postToMain(() -> launchService(appCtx, serviceInstance, dat, null));
        }
    }

    static boolean hasActiveServices() {
        return !serviceInstances.isEmpty();
    }

    /**
     * Returns the existing instance if present, or builds one through its (Context) constructor;
     * null if the class is not a ProcessingService or construction fails.
     */
    private synchronized ProcessingService getOrCreateService(Context ctx, Class<?> instanceClass) {
        if (serviceInstances.containsKey(instanceClass.getSimpleName())) {
            return serviceInstances.get(instanceClass.getSimpleName());
        } else {

            try {
                Constructor<?> cons = instanceClass.getConstructor(Context.class);
                Object ins = cons.newInstance(ctx);

                if (ins instanceof ProcessingService) {
                    // The first component added to an empty map marks the start of a sync.
                    if (serviceInstances.isEmpty()) {
                        DataSyncStatusManager.onSyncStarting(ctx);
                    }
                    serviceInstances.put(((ProcessingService) ins).getServiceName(), (ProcessingService) ins);
                    return serviceInstances.get(((ProcessingService) ins).getServiceName());
                } else {
                    return null;
                }

            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                e.printStackTrace();
            }

            return null;
        }

    }

    // Calls the component's static hasPendingWork(Context) via reflection
    private synchronized static boolean checkPendingWork(Context appCtx, Class<?> instanceClass) {
        // Stays false when the method is missing or throws, so a broken component is simply not
        // launched.
        boolean hasWork = false;
        try {
            Method hasPendingWork = instanceClass.getDeclaredMethod("hasPendingWork", Context.class);
            hasPendingWork.setAccessible(true);
            hasWork = (boolean) hasPendingWork.invoke(instanceClass, appCtx);
            hasPendingWork.setAccessible(false);

        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

        return hasWork;

    }

    /**
     * Returns null both for unknown names (logged) and for components already running, so a
     * repeated start never calls startProcessing twice on one instance.
     */
    private ProcessingService getServiceComponent(String componentName) {
        final StreamParamCalculator serviceInfo = serviceInfoMap.get(componentName);
        if (serviceInfo != null) {
            Class<?> componentClass = serviceInfo.getCameraClass();
            if (serviceInstances.containsKey(componentClass.getSimpleName())) {
                return null;
            } else {
                return getOrCreateService(appContext, componentClass);
            }
        } else {
            AppLogger.getInstance(appContext).logErrorToFile("LMService", "LMService-getServiceComponent", "SimpleName:" + componentName + " Seems Null!!!");
            return null;
        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        if (Build.VERSION.SDK_INT >= 23) {
            // Kept static so the static stop handler can cancel jobs after the service instance is
            // created.
            jobScheduler = getSystemService(JobScheduler.class);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            final LMService service = this;

            // On API 26+ the service also acts as a job service: onBind hands this engine's binder
            // to JobScheduler, and jobs carry the component name in transient extras.
            jobServiceEngine = new JobServiceEngine(this) {
                @Override
                public boolean onStartJob(JobParameters params) {
                    final String componentName = params.getTransientExtras().getString("componentName");
                    final ProcessingService ps = service.getServiceComponent(componentName);

                    if (ps != null) {
                        AppLogger.getInstance(service.appContext);

                        ps.startProcessing(service.appContext, params.getTransientExtras().getBundle("bundle"), processListener);
                    }

                    // Returning true keeps the job open while the component works asynchronously.
                    return true;
                }

                @Override
                public boolean onStopJob(JobParameters params) {
                    AppLogger.getInstance(service.appContext);
                    // Returning true asks JobScheduler to reschedule the job when the system stops
                    // it early.
                    return true;
                }
            };

        }

        // The wake lock is held for the whole service lifetime and released in onDestroy.
        wakeLock = SystemUtil.acquireWakeLock(appContext, "LMService");
        final LMService service = this;
        tripStatusListener = () -> service.onTripStatusChanged();
        TripStatus.getInstance().listen(tripStatusListener);
    }

    @Override
    public void onDestroy() {
        AppLogger.getInstance(appContext);
        super.onDestroy();
        // Clearing both flags lets the next startComponent call request a fresh foreground start.
        startRequested.set(false);
        foregroundActive.set(false);

        if (tripStatusListener != null) {
            TripStatus.getInstance().stopListening(tripStatusListener);
        }

        SystemUtil.releaseWakeLock(wakeLock);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (jobServiceEngine != null) {
                return jobServiceEngine.getBinder();
            }
        }

        return null;
    }

    @Override
    public final int onStartCommand(@androidx.annotation.Nullable Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.getBooleanExtra("stop", false)) {
                // A stop request is ignored while any component is still running, which guards
                // against a component started after the stop intent was sent.
                if (serviceInstances.isEmpty()) {
                    final LMService service = this;
                    (new Handler(Looper.getMainLooper())).post(() -> service.shutdownService());
                }
            } else {
                startRequested.set(true);
                if (intent.getExtras() != null) {
                    String componentName = intent.getExtras().getString("componentName");
                    Bundle extras = intent.getExtras().getBundle("bundle");
                    AppLogger.getInstance(appContext);

                    if (componentName != null) {
                        final NotificationData notifData = intent.getParcelableExtra("notificationData");
                        // The intent only carries notificationData when launchService decided a
                        // foreground start was needed, so startForeground is called at most once
                        // per request.
                        if (notifData != null) {
                            startForeground(notifData.id, notifData.n);
                            foregroundActive.set(true);
                        }
                        ProcessingService ps = getServiceComponent(componentName);
                        if (ps != null) {
                            ps.startProcessing(appContext, extras, processListener);
                        }
                    }

                }
            }


        }

        super.onStartCommand(intent, flags, startId);
        // The service is not recreated after being killed; pending work is started again through
        // startComponent.
        return Service.START_NOT_STICKY;
    }

    private void shutdownService() {
        AppLogger.getInstance(appContext);
        if (Build.VERSION.SDK_INT >= 26) {
            if (jobScheduler != null) {
                // All outstanding fallback jobs are dropped before stopping, since the service
                // that runs them is going away.
                jobScheduler.cancelAll();
            }
        }

        stopSelf();
    }

    private void onTripStatusChanged() {

        // Only ever clears the flag: if it is true and no trip is running it becomes false; if it
        // is false it stays false. Example: true with a trip still running stays true.
        this.foregroundActive.compareAndSet(true, TripStatus.getInstance().isTripRunning());

    }

    private static void launchService(Context appCtx, Class serviceInstance, NotificationData notifData, Bundle extras) {
        // Example: a notification is given while foregroundActive is false, so forceRequest is
        // true; if the service is already in the foreground, the notification is dropped and a
        // plain start is used.
        boolean forceRequest = notifData != null && !foregroundActive.get();

        Intent sched = new Intent(appCtx, LMService.class);
        sched.putExtra("componentName", serviceInstance.getSimpleName());
        sched.putExtra("bundle", extras);


        if (forceRequest) {
            sched.putExtra("notificationData", notifData);
        }



        {
            try {
                // Before API 26 there is no startForegroundService, so startService is used even
                // when a notification is attached.
                if (Build.VERSION.SDK_INT >= 26 && forceRequest) {
                    appCtx.startForegroundService(sched);
                } else {
                    appCtx.startService(sched);
                }
            } catch (Exception e) {

                e.printStackTrace();

                // Fall back to enqueueing the work with the JobScheduler
                if (Build.VERSION.SDK_INT >= 26) {
                    final Intent dataIntent = new Intent();
                    dataIntent.putExtra("isJobIntentService", true);
                    final Bundle b = new Bundle();
                    b.putString("componentName", serviceInstance.getSimpleName());
                    b.putBundle("bundle", extras);
                    JobScheduler jobScheduler = appCtx.getSystemService(JobScheduler.class);
                    StreamParamCalculator serviceInfo = serviceInfoMap.get(serviceInstance.getSimpleName());

                    if (serviceInfo != null) {
                        // The job id comes from the component's descriptor, and the zero override
                        // deadline means the job need not wait for any other constraint.
                        JobInfo jobInfo = (new JobInfo.Builder(serviceInfo.getCameraId(), new ComponentName(appCtx, LMService.class)))
                                .setOverrideDeadline(0)
                                .setTransientExtras(b)
                                .build();
                        if (jobScheduler != null) {
                            jobScheduler.enqueue(jobInfo, new JobWorkItem(dataIntent));
                        }
                    } else {
                        AppLogger.getInstance(appCtx).logErrorToFile("LMService", "LMService-startService", "SimpleName:" + serviceInstance.getSimpleName() + " Seems Null!!!");
                    }

                }
            }

        }

    }
}
