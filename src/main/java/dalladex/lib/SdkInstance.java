/*
 * Holds the single registered SDK object plus process-wide static settings such as the event
 * listener, notification provider, debug and analytics flags. Constructing it registers it under
 * instanceLock, logs device details, installs the crash handler and queues initState on
 * SampleQueue; a second construction throws. initState caches a media codec capability probe in
 * preferences and closes this device's unclosed trips other than the running one.
 * updateCredentials stores credentials only when they change, and getFrameProcessor builds an
 * engine from the registered instance's context.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

final class SdkInstance {
    private final Context appContext;
    private DataUploadTask listener;
    /**
     * Set only by the constructor and never cleared here, so after one construction every later
     * one throws.
     */
    private static SdkInstance instance;

    private static EventListenerInterface eventListener;
    private static NotificationProvider notificationProvider;
    private static boolean debugMode;
    private static boolean analyticsEnabled = true;
    private static final Object instanceLock = new Object();
    /**
     * Anonymous TransferPolicy with no overrides, so it supplies only the interface's default
     * behaviour.
     */
    private static NetworkChecker.TransferPolicy connectivityInfo =  new NetworkChecker.TransferPolicy() {};

    public static NetworkChecker.TransferPolicy getConnectivityInfo() {
        return connectivityInfo;
    }

    static NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    static void setNotificationProvider(NotificationProvider notificationProvider) {
        SdkInstance.notificationProvider = notificationProvider;
    }

    static boolean isDebugMode() {
        return debugMode;
    }

    static void setDebugMode(boolean debugMode) {
        SdkInstance.debugMode = debugMode;
    }

    static boolean isAnalyticsEnabled() {
        return analyticsEnabled;
    }

    static void setAnalyticsEnabled(boolean enabled) {
        SdkInstance.analyticsEnabled = enabled;
    }

    static void setEventListener(EventListenerInterface eventListener) {
        SdkInstance.eventListener = eventListener;
    }

    static EventListenerInterface getEventListener() {
        return eventListener;
    }

    @Deprecated
    @Nullable
    static SdkInstance getInstance() {
        // Locked so a caller sees the instance only after the constructor's synchronized block has
        // finished.
        synchronized (instanceLock) {
            return instance;
        }
    }

    SdkInstance(@NonNull Context context) {
        synchronized (instanceLock) {
            if (instance != null) {
                throw new RuntimeException(
                        "Internal error can only initialize DallaDex instance once"
                );
            }
            AppLogger.getInstance(context).logToFile(
                    "DallaDex",
                    "DallaDex",
                    "Initializing DallaDex " + new DeviceInfo2(context)
            );
            instance = this;
            this.appContext = context;
            CrashHandler.install(this.appContext);
            // initState runs later on SampleQueue, so the constructor returns before trip cleanup
            // is done.
            SampleQueue.post(() -> this.initState(context));
        }
    }

    private void initState(Context context) {
        // The "_set" flag makes the probe run once, even when it returned false.
        if (!PrefsStore.getBoolean(context, "media_codec_capable_set")) {
            boolean mediaCodecCapable = false;
            try {
                // Any exception from the probe is recorded as not capable.
                mediaCodecCapable = SystemUtil.canHaveMultipleCodecInstances(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrefsStore.putBoolean(context, "media_codec_capable", mediaCodecCapable);
            PrefsStore.putBoolean(context, "media_codec_capable_set", true);
        }
        // Mark all previous unclosed trips as closed and update update_index.
        TripDAO dao = AppDatabase.getTripDao(context);
        List<String> trips = dao.getUnClosedTrips(SystemUtil.getDeviceId(context));
        String currentTripId = TripStatus.getInstance().getRunningTripId();
        for (String tripId: trips) {
            // The running trip is skipped so it stays open.
            if (!tripId.equals(currentTripId)) {
                // Update the state, increment version
                dao.closeTrip(tripId);
                dao.incrementUpdateIndex(tripId);
            }
        }
    }

    final void setListener(DataUploadTask listener) {
        this.listener = listener;
    }

    final void updateCredentials(
            @NonNull String userName,
            @NonNull String password,
            int regionId
    ) {
        // Writes only when username, password or region differs from the stored values; identical
        // values leave preferences untouched.
        if (!Objects.equals(PrefsStore.getUsername(appContext), userName) ||
                !Objects.equals(PrefsStore.getPassword(appContext), password) ||
                PrefsStore.getRegionId(appContext) != regionId
        ) {
            // Logged only when a username was already stored, so first-time setup logs nothing.
            if (!SystemUtil.isNullOrEmpty(PrefsStore.getUsername(appContext))) {
                AppLogger.getInstance(appContext).logErrorToFile(
                        "DallaDex",
                        "initialize",
                        "Credentials got changed!"
                );
            }
            PrefsStore.setUsername(appContext, userName);
            PrefsStore.setPassword(appContext, password);
            PrefsStore.putInt(appContext, "region_id", regionId);
        }
    }

    /**
     * Each trip gets its own ADAS engine; its buffer size grows with every start.
     */
    static FrameProcessor getFrameProcessor() {
        SdkInstance sdk = getInstance();
        if (sdk == null) {
            throw new IllegalStateException("DallaDex is not initialized");
        }
        // No engine is cached here; every call constructs a new AdasEngine.
        return new AdasEngine(sdk.appContext);
    }

    final void ensureInitialized() {
        synchronized (instanceLock) {
            // Passes only for the registered instance.
            if (instance != this) {
                throw new IllegalStateException("DallaDex is not initialized");
            }
        }
    }

    final Context getContext() {
        return appContext;
    }

    final DataUploadTask getListener() {
        return listener;
    }

}
