/*
 * Acts as the static entry point of the driver safety SDK. initialize checks the credentials, the
 * region and the storage permissions, then lazily builds one shared SdkInstance that later calls
 * reach through getSdkCore. At most one camera connection is kept in activeConnection: each
 * connect method first clears a closed connection or refuses an open one, then stores the new
 * camera. Monitoring, calibration, capture and transfer calls are forwarded to that stored camera.
 * Settings go to PrefsStore, while file lookups, uploads, DVR deletion and storage queries are
 * posted to SampleQueue, and their results reach listeners mostly through the main thread. The
 * connect, disconnect and trip-mode checks all run in methods synchronized on the class, so they
 * share one lock.
 */
package dalladex.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Entry point for the driver safety services
 */

public class DriverMonitor {

  /**
   * Set to true only at the end of a successful initialize, after every validation and permission
   * check has passed. A thrown exception therefore leaves it false and initialize can be retried.
   * checkInitialized reads it to guard most public calls.
   */
  private static boolean initialized;
  /**
   * Adjusted SDK time of the last Wi-Fi maintenance pass that actually ran. It starts at 0, so the
   * first call to periodicWifiMaintenance always passes the two-minute gap test.
   */
  private static long lastCheckTime;
  /**
   * Adjusted time of the last ride-cam network cleanup. It is kept apart from lastCheckTime so
   * that cleanup runs on its own 30-minute cadence inside the 2-minute maintenance passes.
   */
  private static long lastDvrCleanupTime;
  /**
   * The single camera connection shared by every forwarding method. It may hold a closed camera
   * until assertNoOngoingConnection or disconnect clears it, so a null check alone does not prove
   * the connection is open; hasActiveConnection also checks closed.
   */
  @Nullable
  private static BaseCamera activeConnection;
  /**
   * Created lazily by initSdkCore and then reused by every camera, the credential update and the
   * pending-task checks.
   */
  private static SdkInstance sdkCore;

  /**
   * A private constructor means only the static members are used.
   */
  private DriverMonitor() {
  } // Prevent Instantiation

  /**
   * Adjusts the SDK time to the given UTC time
   */
  public static boolean setTimeToSDK(long timeUTC) {
    // The return value is passed straight through from SystemUtil.setBaseTime. After this call,
    // getCurrentTimeUTC and the maintenance intervals use the adjusted base.
    return SystemUtil.setBaseTime(timeUTC);
  }

  public static long getCurrentTimeUTC() {
    // This is the same clock periodicWifiMaintenance uses to space out its passes.
    return SystemUtil.getAdjustedTime();
  }

  /**
   * Entry function for SDK, once dalladex.lib.DriverMonitor.initialize is called SDK is initialized
   */
  public static void initialize(@NonNull Context context,
                                @NonNull String keyId,
                                @NonNull String key,
                                int regionId,
                                NotificationProvider provider) {
    // A repeat call is logged and ignored, so the new keyId, key, regionId and provider are not
    // applied. The credentials from the first successful call stay in effect.
    if (initialized) {
      AppLogger.getInstance(context).logDebug("DriverMonitor", "initialize",
          "Not Initializing, Already Initialized!");
      return;
    }

    SystemUtil.requireNonNull(context, "cannot initialize with null context");
    SystemUtil.requireNotEmpty(keyId, "cannot initialize with null/empty keyId");
    SystemUtil.requireNotEmpty(key, "cannot initialize with null/empty key");
    final AppLogger logger = AppLogger.getInstance(context);
    // Only the five region values 0 to 4 are accepted; anything else is logged to file and
    // rejected before any state changes.
    if (regionId != 0 &&
            regionId != 1 &&
            regionId != 2 &&
            regionId != 3 &&
            regionId != 4) {
      logger.logWarningToFile("DriverMonitor",
              "initialize", "Invalid regionId should be one of " +
                      "dalladex.lib.LMConstants.Region");
      throw new RuntimeException("invalid regionId should be one of " +
              "dalladex.lib.LMConstants.Region");
    }
    // The application context is kept from here on so no Activity context is held by the SDK
    // singletons.
    context = context.getApplicationContext();
    // Both storage permissions must already be granted; each missing one throws, and because
    // initialized is still false the caller can request the permission and call again.
    if (!(ContextCompat.checkSelfPermission(context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED))
      throw new RuntimeException("Cannot initialize without " +
          "android.permission.WRITE_EXTERNAL_STORAGE");
    if (!(ContextCompat.checkSelfPermission(context,
        Manifest.permission.READ_EXTERNAL_STORAGE) ==
        PackageManager.PERMISSION_GRANTED))
      throw new RuntimeException("Cannot initialize without " +
          "android.permission.READ_EXTERNAL_STORAGE");
    // getSdkCore creates the shared instance on first use, so credentials are applied to the same
    // object later cameras receive.
    getSdkCore(context).updateCredentials(keyId, key, regionId); // init sdkcore
    SdkInstance.setNotificationProvider(provider);
    // The flag is set before the network check and the DataSyncStatusManager start, so those steps
    // run with the SDK already marked as initialized.
    initialized = true;
    NetworkMonitor.isNetworkAllowed(context);
    AppLogger.getInstance(context).logDebug("DriverMonitor", "initialize",
        "SDK initialized, region:" + regionId);
    DataSyncStatusManager.init(context);
  }

  /**
   * The lazy getter used by every connect method and by runPendingTransferCheck. The
   * unsynchronized null test is a fast path, and creation is left to the synchronized initSdkCore.
   */
  static SdkInstance getSdkCore(Context context) {
    if (sdkCore == null)
      initSdkCore(context);
    return sdkCore;
  }

  /**
   * The null check is repeated under the class lock, so two callers that both saw null create only
   * one SdkInstance. The auth header populator is set before the instance exists. The
   * PendingTaskManager listener is wired to the same instance and is later reached through
   * getListener.
   */
  private static synchronized void initSdkCore(Context context) {
    if (sdkCore != null)
      return;
    RequestBuilder.setAuthHeaderPopulator(new HawkAuthHeaderPopulator(context));
    sdkCore = new SdkInstance(context);
    sdkCore.setListener(new PendingTaskManager(sdkCore));
  }

  /**
   * Guards most public calls: if initialize has not completed, the call throws instead of working
   * with missing credentials.
   */
  private static void checkInitialized() {
    if (!initialized)
      throw new RuntimeException("SDK is not initialized call initialize first");
  }

  /**
   * A connection counts only when it is stored and not closed. A closed camera left in
   * activeConnection is not treated as ongoing.
   */
  private static synchronized boolean hasActiveConnection() {
    return activeConnection != null && !activeConnection.closed;
  }

  /**
   * @throws RuntimeException if there are existing active camera connection
   */
  @NonNull
  public synchronized static RideCamera connectToRideCam(@NonNull Context context,
                                                         @NonNull CameraParams params) {
    // The order of checks matters: initialization, then the null checks, then the one-connection
    // rule, so nothing is written to prefs when a connection is already open.
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(params, "Camera Params cannot be null");
    context = context.getApplicationContext();
    assertNoOngoingConnection(context);
    // The ride-cam path always installs the fixed DefaultCameraConfig3 profile instead of building
    // one from the device, as connectToDeviceCamera does.
    SystemUtil.setDeviceProfile(new DefaultCameraConfig3());
    // The regex is saved before connecting because periodicWifiMaintenance reads it later, while
    // no camera is connected, to find and forget this camera's Wi-Fi network.
    PrefsStore.putString(context, "ridecam_regex", params.regex);
    AppLogger.getInstance(context).logDebug("DriverMonitor", "connectToRideCam",
        "Request to connect using RideCam");
    RideCameraDevice dvrCameraDevice = new RideCameraDevice(
        getSdkCore(context), params);
    // activeConnection is assigned only after init returns. If init throws, no connection is
    // recorded and a later connect is not blocked.
    dvrCameraDevice.init();
    activeConnection = dvrCameraDevice;
    return dvrCameraDevice;
  }

  /**
   * Despite its name this returns nothing; the answer is delivered through the callback once the
   * posted task runs.
   */
  public synchronized static void isDriverCameraAttached(Context context,
                                                         DriverCamAttachedCallback driverCamAttached) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(driverCamAttached, "driverCamAttached cannot be null");
    context = context.getApplicationContext();
    // An open camera connection blocks the check, so probing never competes with a live session
    // for the device camera.
    assertNoOngoingConnection(context);
    AppLogger.getInstance(context).logDebug("DriverMonitor", "isDriverCamAttached",
        "Request to check if Internal/Device Driver Camera Attached");
    Context finalContext = context;
    // The profile creation and the attachment probe run later on SampleQueue, not on the calling
    // thread.
    SampleQueue.post(() -> checkDriverCamAttached(finalContext, driverCamAttached));
  }

  private static void checkDriverCamAttached(Context context,
                                             DriverCamAttachedCallback driverCamAttached) {
    // Passes true to createDeviceProfile, the same flag connectToDeviceCamera passes when the
    // camera type equals 2.
    DeviceProfile deviceProfile = SystemUtil.createDeviceProfile(context, true);
    // The callback's isDriverCameraAttached method is handed over as the listener, so the profile
    // reports its result straight to the caller.
    deviceProfile.checkAttached(context, driverCamAttached::isDriverCameraAttached);
  }

  /**
   * @throws RuntimeException if there are existing active camera connection
   */
  @NonNull
  public synchronized static DeviceCamera connectToDeviceCamera(
      Context context,
      DeviceCameraConnectParameters parameters) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(parameters, "parameters cannot be null");
    context = context.getApplicationContext();
    assertNoOngoingConnection(context);
    AppLogger.getInstance(context).logDebug("DriverMonitor",
        "connectToDeviceCamera", "Request to use Internal/Device Camera");
    // The boolean is true only when the requested camera type equals 2; it selects which device
    // profile is built.
    DeviceProfile deviceProfile = SystemUtil.createDeviceProfile(
        context, parameters.getCameraType() == 2);
    // The profile is installed before the factory call, so it stays set even if the factory
    // returns null and the method throws.
    SystemUtil.setDeviceProfile(deviceProfile);

    CameraDevice2 cameraDevice = CameraPlayerFactory.
        createPlayer(getSdkCore(context), parameters);
    // A null player means the parameters matched no supported configuration; nothing has been
    // stored in activeConnection yet, so a later connect is not blocked.
    if (cameraDevice == null)
      throw new RuntimeException("Invalid configuration");
    cameraDevice.init();
    // The remote device handler is attached only after init.
    if (parameters.isRemoteDeviceConnection())
      cameraDevice.attachDevice(new DeviceCamConnectionHandler(
          parameters.isUseSerialIdForWDGroup()));
    // The camera is recorded only after init and any device attachment succeed, so a failure in
    // either step leaves no ongoing connection.
    activeConnection = cameraDevice;
    return cameraDevice;
  }

  @NonNull
  public synchronized static SmartCamera connectToSmartCam(Context context,
                                                           SmartCamConnectParameters parameters) {
    SystemUtil.requireNonNull(context, "Context can't be null");
    SystemUtil.requireNonNull(parameters, "parameters cannot be null");
    context = context.getApplicationContext();
    // As in the other connect methods, a closed leftover connection is cleared here and an open
    // one causes a throw.
    assertNoOngoingConnection(context);

    AppLogger.getInstance(context).logDebug("DriverMonitor", "connectToSmartCam",
        "Request to connect to SmartCam");
    SmartCameraImpl smartCameraDevice = new SmartCameraImpl(getSdkCore(context), parameters);
    // init runs before the assignment, so a throwing init leaves activeConnection null.
    smartCameraDevice.init();
    activeConnection = smartCameraDevice;
    return smartCameraDevice;
  }

  @NonNull
  public synchronized static LMCamera connectToFile(Context context, FileCameraParams params) {
    SystemUtil.requireNonNull(context, "Context can't be null");
    SystemUtil.requireNonNull(params, "cameraParams cannot be null");
    context = context.getApplicationContext();
    assertNoOngoingConnection(context);
    AppLogger.getInstance(context).logDebug("DriverMonitor", "connetToFile",
        "Request to connect to File");

    // Unlike the other connect methods, no init call is made for a file source.
    activeConnection = new FileCameraSource(getSdkCore(context), params);

    // Returns the field just assigned, so the caller gets the same FileCameraSource that later
    // forwarding calls use.
    return activeConnection;
  }

  /**
   * Throws when an open connection exists. Otherwise it nulls the field, which drops a stored
   * camera that is already closed, so the caller starts from a clean slot.
   */
  static void assertNoOngoingConnection(Context context) {
    if (hasActiveConnection()) {
      AppLogger.getInstance(context).logToFile("DriverMonitor",
          "assertNoOnGoingConnection", "Failed has existing camera connection");
      throw new RuntimeException("disconnect previous connection before connecting");
    }
    // Reached only when there is no open connection: either the field was already null or it held
    // a closed camera, which is discarded here.
    activeConnection = null;
  }

  /**
   * Sets the fleet and asset of this device and fetches the asset configuration if it is
   * not stored yet. Cannot be called while a trip is ongoing.
   */
  public synchronized static void setFleetDetails(@NonNull Context context,
                                                  @NonNull String fleetId,
                                                  @NonNull String assetId) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNotEmpty(fleetId, "fleetId cannot be null/empty");
    SystemUtil.requireNotEmpty(assetId, "assetId cannot be null/empty");
    context = context.getApplicationContext();
    AppLogger.logError("DriverMonitor", "setFleetDetails",
        "fleetId=" + fleetId + ", assetId=" + assetId);
    // Changing the fleet mid-trip is refused only while an open connection reports trip mode; with
    // no open connection the change goes through.
    if (hasActiveConnection() && activeConnection.inTripMode()) {
      AppLogger.getInstance(context).logErrorToFile("DriverMonitor", "setFleetDetails",
          "Tried to change fleet details while trip is ongoing");
      throw new RuntimeException("Cannot change fleet details while trip is ongoing");
    }
    // The new ids are saved before the config check, so the async fetch below runs for the ids
    // just stored.
    FleetDetailsUpdater.setFleetDetails(context, fleetId, assetId);
    // Force Fetch configuration if not exists
    if (AdasEngine.loadConfig(context, fleetId, assetId) == null) {
      // The fetch is started only when no configuration is stored for this fleet and asset; the
      // trailing true is the same flag that initiateAssetConfigFetch passes as false.
      RecordedDetails.fetchAssetConfigurationAsync(context,
          fleetId, assetId,
          new AssetConfigCallback(context, fleetId, assetId) {
            // Only onFetchError is overridden, so the other callback outcomes keep the
            // AssetConfigCallback base behaviour.
            @Override
            final void onFetchError(final int status) {
              // fetch errors are ignored here
            }
          }, true);
    }

  }

  /**
   * Driver details to be associated with trip data
   */
  public static void setDriverDetails(
      @NonNull Context context,
      @NonNull String driverId,
      @Nullable String name) {
    // driverId is only null-checked, unlike the fleet ids, so an empty driver id is passed
    // through; name may be null.
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(driverId, "driverId cannot be null");
    // The trailing true is passed to DriverDetailsUpdater with the id and name.
    DriverDetailsUpdater.setDriverDetails(
        context, driverId, name, true);
  }

  /**
   * Returns whatever AdasEngine has stored for this fleet and asset, and null when none is stored;
   * setFleetDetails uses that null to decide whether to fetch.
   */
  @Nullable
  public static LMConfig getLMConfig(@NonNull Context context,
                                     String fleetId, String assetId) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNotEmpty(fleetId, "fleetId cannot be null/empty");
    SystemUtil.requireNotEmpty(assetId, "assetId cannot be null/empty");
    return AdasEngine.loadConfig(context.getApplicationContext(), fleetId, assetId);
  }

  /**
   * Unlike setFleetDetails, this always fetches, even when a config is already stored, and reports
   * every outcome to EventReporter.
   */
  public static void initiateAssetConfigFetch(@NonNull Context context,
                                              String fleetId, String assetId) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNotEmpty(fleetId, "fleetId cannot be null/empty");
    SystemUtil.requireNotEmpty(assetId, "assetId cannot be null/empty");
    context = context.getApplicationContext();
    AppLogger.getInstance(context).logDebug("DriverMonitor", "initiateAssetConfigFetch",
        "Fetching Asset Config fleetId:" + fleetId + " assetId:" + assetId);
    // A final copy is needed because context is reassigned above and the anonymous callback can
    // only capture effectively final locals.
    Context finalContext = context;
    RecordedDetails.fetchAssetConfigurationAsync(context,
        fleetId, assetId,
        new AssetConfigCallback(context, fleetId, assetId) {
          @Override
          final void handleFetchedConfig(LMConfig config, String defaultLMConfig) {
            // The base handling runs first, so the fetched config is processed before success is
            // reported with status 200 and the config.
            super.handleFetchedConfig(config, defaultLMConfig);
            AppLogger.getInstance(finalContext).logDebug(
                "NetworkOperation", "onConfigFetched",
                "Asset details Fetched");
            // send with 200
            EventReporter.onAssetConfigSyncStatus(fleetId, assetId, 200, config);
          }

          @Override
          final void handleFailedStatus(int statusCode) {
            // The base handling runs before the status is reported; the report carries the server
            // status and a null config.
            super.handleFailedStatus(statusCode);
            AppLogger.getInstance(finalContext).logDebug("NetworkOperation", "onInvalidAsset",
                "Invalid Asset configuration status:" + statusCode);
            // send with status code
            EventReporter.onAssetConfigSyncStatus(fleetId, assetId, statusCode, null);
          }

          @Override
          final void onFetchError(int statusCode) {
            AppLogger.getInstance(finalContext).logDebug("NetworkOperation",
                "onUnableToFetch", "Unable to Fetch Asset config status:" +
                    statusCode);
            EventReporter.onAssetConfigSyncStatus(fleetId, assetId, statusCode, null);
          }
        }, false);
  }


  /**
   * While no camera is connected, periodically removes the saved ride-cam Wi-Fi network,
   * cleans up old ride-cam networks and resets the process network.
   */
  static void periodicWifiMaintenance(Context context) {
    // Uses the adjusted SDK clock, so a setTimeToSDK call shifts when the next pass is due.
    long currTime = SystemUtil.getAdjustedTime();
    long diff = currTime - lastCheckTime;
    // Passes are at least 2 minutes apart: for example, with lastCheckTime at 100000 ms, a call at
    // 200000 ms gives a diff of 100000, which is not above 120000, so nothing happens.
    final long CHECK_INTEREVAL = 2 * 60 * 1000;
    // Tests the raw field, not hasActiveConnection, so even a closed camera still stored in
    // activeConnection blocks maintenance until it is cleared.
    if (diff > CHECK_INTEREVAL && activeConnection == null) {
      WifiManager wifiManager = (WifiManager) context
          .getSystemService(Context.WIFI_SERVICE);
      if (wifiManager != null && wifiManager.isWifiEnabled()) {
        // Forget the ride-cam network if currently connected to it
        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null) {
          final NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
          // Android reports SSIDs wrapped in double quotes, so the quotes are stripped before
          // matching against the stored regex and the configured network names.
          String ssid = connectionInfo.getSSID().replace("\"", "");
          String regex = PrefsStore.getString(context, "ridecam_regex");
          // The network is forgotten only when a ride-cam regex was saved, the current SSID
          // matches it in full, and the link is connected or still obtaining an address.
          if (!SystemUtil.isNullOrEmpty(regex) &&
              ssid.matches(regex) &&
              (state == NetworkInfo.DetailedState.CONNECTED ||
                  state == NetworkInfo.DetailedState.OBTAINING_IPADDR))
            for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
              String cSsid = wifiConfiguration.SSID.replace("\"", "");
              if (cSsid.equals(ssid)) {
                wifiManager.disableNetwork(wifiConfiguration.networkId);
                wifiManager.removeNetwork(wifiConfiguration.networkId);
              }
            }

        }
      }

      // clear old saved configurations if any

      final long DVR_CHECK_INTERVAL = 30 * 60 * 1000;
      // The cleanup runs on its own timer: with a 30-minute interval, a pass at minute 32 after
      // the last cleanup runs it, while a pass at minute 10 skips it.
      long timerDiffDVRCheck = currTime - lastDvrCleanupTime;
      // This reads the same ridecam_regex pref stored by connectToRideCam and hands that string to
      // disableOtherWifiNetworks.
      String lastConnectedSsid = PrefsStore.getString(context, "ridecam_regex");
      if (!SystemUtil.isNullOrEmpty(lastConnectedSsid) &&
          timerDiffDVRCheck > DVR_CHECK_INTERVAL) {
        WifiConnector2.disableOtherWifiNetworks(context, lastConnectedSsid);
        // The timestamp is updated only when the cleanup actually ran, so a missing regex does not
        // push the next cleanup back.
        lastDvrCleanupTime = currTime;
      }
      // Reset Network connection if needed
      WifiConnector2.resetProcessNetwork(context);
      // lastCheckTime moves only when a full pass ran, so skipped calls do not delay the next one.
      lastCheckTime = currTime;
      return;
    }

  }


  /**
   * Starts trip with given event metaData and video metaData
   */
  @Deprecated
  @SuppressLint("UsableSpace")
  public synchronized static StartMonitoringResponse startMonitoring(@NonNull Context context,
                                                                     @NonNull TripStartParametersBuilder tripParams) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Only a null field is rejected here; a stored but closed camera still receives the call.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor", "startMonitoring",
          "Start Monitoring rejected, Call connectToRideCam/" +
              "connectToDeviceCamera/connectToSmartCam first! before calling startMonitoring");
      throw new RuntimeException("Start Monitoring rejected, " +
          "Call connectToRideCam/connectToDeviceCamera/connectToSmartCam first!" +
          " before calling startMonitoring");
    }
    // The response comes straight from the connected camera's own startMonitoring.
    return activeConnection.startMonitoring(tripParams);
  }

  @Deprecated
  public synchronized static void stopMonitoring(@NonNull Context context) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // With no connection this only logs and returns; unlike startMonitoring it does not throw.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor",
          "stopMonitoring", "No on going camera connection");
      return;
    }
    activeConnection.stopMonitoring();
  }

  @Deprecated
  public synchronized static void disconnect(@NonNull Context context) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    if (activeConnection == null) {
      AppLogger.getInstance(context).logToFile("DriverMonitor",
          "disconnect", "No on going connection to any camera");
      return;
    }
    // The camera is disconnected before the field is cleared and the monitoring service is
    // stopped, which frees the slot for the next connect.
    activeConnection.disconnect();
    activeConnection = null;
    RideMonitorService.stopTripMonitoring(context);
  }

  /**
   * Returns true only when Wi-Fi is enabled, the link is connected or obtaining an address, and
   * the current SSID without quotes equals the given name ignoring case. In every other case the
   * compared value stays "".
   */
  static boolean isConnectedToSsid(String ssid, Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null)
      return false;
    if (!wifiManager.isWifiEnabled())
      return false;
    // Starting from "" means a disconnected or unknown state compares as no network, so any
    // non-empty ssid gives false.
    String connectedRideCamSsid = "";
    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    if (connectionInfo != null) {
      final NetworkInfo.DetailedState state =
          WifiInfo.getDetailedStateOf(connectionInfo.getSupplicantState());
      // Same two link states that periodicWifiMaintenance treats as connected.
      if (state == NetworkInfo.DetailedState.CONNECTED ||
          state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
        // we are connected
        connectedRideCamSsid = connectionInfo.getSSID().replaceAll("\"", "");
      }
    }
    return connectedRideCamSsid.equalsIgnoreCase(ssid);
  }

  public synchronized static RideCamera startDiagnosticsForRideCam(
      @NonNull Context context,
      @NonNull String cameraSSID,
      SurfaceView previewSurface) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNotEmpty(cameraSSID, "cameraSSID cannot be null");
    context = context.getApplicationContext();
    // The connection check comes before the Wi-Fi check, so an open camera throws even when the
    // phone is not on the camera network.
    assertNoOngoingConnection(context);
    // Quotes are stripped so the name can be compared with the unquoted SSID from
    // isConnectedToSsid.
    cameraSSID = cameraSSID.replaceAll("\"", "");
    // When the phone is not on the camera's Wi-Fi, an event is reported and null is returned
    // instead of throwing, and no state is changed.
    if (!isConnectedToSsid(cameraSSID, context)) {
      EventReporter.reportEvent(-6000);
      return null;
    }
    Context finalContext = context.getApplicationContext();
    // The monitoring service is started before the recorder exists; stopDiagnosticsForRideCam
    // stops it again after disconnecting.
    RideMonitorService.startTripMonitoring(finalContext);
    CameraParams cameraParams = new CameraParamsBuilder().addCameraSSID(cameraSSID, false).build();
    // The start-diagnostics report is sent from SampleQueue, so it does not hold up the connect.
    SampleQueue.post(() -> reportStartDiagnostics(finalContext, cameraParams));
    DiagnosticsRecorder dvrCameraDevice = new DiagnosticsRecorder(getSdkCore(finalContext),
        cameraParams, previewSurface);
    dvrCameraDevice.init();
    // Stored like any other camera, so the one-connection rule also applies to diagnostics
    // sessions.
    activeConnection = dvrCameraDevice;
    return dvrCameraDevice;
  }

  private static void reportStartDiagnostics(Context context, CameraParams cameraParams) {
    EventReporter.sendStartDiagnostics(context, cameraParams);
  }

  public synchronized static void stopDiagnosticsForRideCam(@NonNull Context context) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Only a DiagnosticsRecorder is stopped here; a regular camera connection is left alone and
    // the call just logs.
    if (!(activeConnection instanceof DiagnosticsRecorder)) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor", "stopDiagnostics",
          "Not running any diagnostics on ridecam");
      return;
    }
    AppLogger.getInstance(context).logToFile("DriverMonitor", "stopDiagnosticsForRideCam",
        "Stopping diagnostics");
    // The same teardown order as disconnect: close the camera, clear the slot, then stop the
    // monitoring service started for diagnostics.
    activeConnection.disconnect();
    activeConnection = null;
    RideMonitorService.stopTripMonitoring(context);
  }

  @Deprecated
  public synchronized static void startCalibration(@NonNull Context context,
                                                   @NonNull SurfaceView previewSurface) {
    // Forwards with a null live preview callback.
    startCalibration(context, previewSurface, null);
  }

  @Deprecated
  public synchronized static void startCalibration(@NonNull Context context,
                                                   @NonNull SurfaceView previewSurface,
                                                   @Nullable LivePreviewCallback livePreviewCallback) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Like startMonitoring, a missing connection throws here rather than being ignored.
    if (activeConnection == null) {
      final String errMsg = "Start Calibration failed, Call connectToRideCam/" +
          "connectToDeviceCamera/connectToSmartCam first!" +
          " before calling startCalibration";
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor", "startCalibration",
          errMsg);
      throw new RuntimeException(errMsg);
    }
    // The surface and optional preview callback are handed to the stored camera, which owns the
    // calibration.
    activeConnection.startCalibration(previewSurface, livePreviewCallback);
  }

  @Deprecated
  public synchronized static void stopCalibration(@NonNull Context context) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // With no connection this only logs and returns, the same as stopMonitoring.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor",
          "stopCalibration", "no on going connection");
      return;
    }
    activeConnection.stopCalibration();
  }

  /**
   * Needs no initialize call; it only stores the flag.
   */
  public static void enableStaticEndPointForDVR(@NonNull Context context, boolean enable) {
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    PrefsStore.putBoolean(context, "static_ip_for_dvr", enable);
  }

  /**
   * Set the Sign metric Type, in the range [0,5]
   */
  public synchronized static void setSignModule(@NonNull Context context, int signModule) {
    // Logging comes before the initialization and range checks, so a rejected value is still
    // recorded.
    AppLogger.getInstance(context).logToFile("DriverMonitor", "setSignModule",
        "signMetricType = " + signModule);
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Only the six values 0 to 5 are accepted; anything else throws before prefs are touched.
    if (signModule < 0 || signModule > 5) {
      throw new RuntimeException("signModule is out of range, should be between [0,5]");
    }
    // currMetrics holds the mapped level stored earlier and oldMetrics holds the stored flag, with
    // -1 when none was ever saved.
    int currMetrics = PrefsStore.getSignModule(context);
    int oldMetrics = PrefsStore.getInt(context, "metrics", -1);
    int invalidFlag = SystemUtil.invalidFlag(signModule);
    int mappedMetricsType = SystemUtil.mapLevel(signModule);
    // Prefs are rewritten only when the mapped level or the flag differs from what is stored, so
    // repeating the same value changes nothing and does not disturb the camera.
    if (currMetrics != mappedMetricsType ||
        oldMetrics != invalidFlag) {
      PrefsStore.setSignModule(context, mappedMetricsType);
      PrefsStore.putInt(context, "metrics", invalidFlag);
      // An open camera is told to reload the setting; without one, the stored value takes effect
      // with the next connection.
      if (hasActiveConnection())
        activeConnection.setSignModule();
    }
  }

  /**
   * Set local driving side
   */
  public static void setRightHandDrive(Context context, boolean rightHandDrive) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "Context cannot be null");
    context = context.getApplicationContext();
    AppLogger.getInstance(context).logToFile("DriverMonitor", "setDrivingSide",
        "rightHandDrive=" + rightHandDrive);
    // Stored only in prefs; an open connection is not notified by this call.
    PrefsStore.setRightHandDrive(context, rightHandDrive);
  }

  /**
   * Set expiry in days for captured data (video, saf, etc), limited to at most 60 days.
   *
   * @param days
   */
  public static void setExpiryForCapturedData(@NonNull Context context, int days) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // The value is passed to SystemUtil.clampInt with 60 as the upper bound, and with 1 as the
    // lower bound when upload logic is enabled and 0 otherwise, matching enableUploadLogic's rule
    // that expiry stays positive while uploads are on.
    PrefsStore.putInt(context, "data_expiry_days",
        SystemUtil.clampInt(days, PrefsStore.getBoolean(context,
            "upload_logic_enabled") ? 1 : 0, 60));
  }

  /**
   * Enables/Disables upload logic.
   *
   * @param enable
   */
  @Deprecated
  public static void enableUploadLogic(@NonNull Context context, boolean enable) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Enabling raises a stored expiry of 0 or less to 1 day before setting the flag, so uploads
    // are never enabled with no expiry.
    if (enable) {
      int dataExpire = PrefsStore.getInt(context, "data_expiry_days", 0);
      if (dataExpire <= 0)
        PrefsStore.putInt(context, "data_expiry_days", 1);
      PrefsStore.putBoolean(context, "upload_logic_enabled", true);
    } else {
      // Disabling leaves the stored expiry untouched.
      PrefsStore.putBoolean(context, "upload_logic_enabled", false);
    }
  }

  /**
   * Set the moving status of vehicle
   *
   * @param moving
   */
  @Deprecated
  public static void setVehicleMoving(boolean moving) {
    // The analytics switch is set even when no camera is connected, while the camera itself is
    // told only when an open connection exists.
    SdkInstance.setAnalyticsEnabled(moving);
    if (hasActiveConnection())
      activeConnection.setVehicleMoving(moving);
  }

  /**
   * To set the external GPS coordinates
   *
   * @param fix            Fix Type
   * @param latitude       Location Latitude
   * @param longitude      Location longitude
   * @param altitude       Location altitude
   * @param speedMetersSec in m/s
   * @param course         in degrees
   * @param satelliteCount
   */
  @Deprecated
  public synchronized static void setExternalGPS(byte fix,
                                                 double latitude,
                                                 double longitude,
                                                 double altitude,
                                                 float speedMetersSec,
                                                 float course,
                                                 int satelliteCount) {
    // Without an open connection the fix is dropped and not kept for a later camera.
    if (hasActiveConnection())
      activeConnection.setExternalGPS(fix, latitude, longitude, altitude,
          speedMetersSec, course, satelliteCount);
  }

  /**
   * To create a event video with given eventName, past and future durations (in seconds).
   * Returns -1 if there is no ongoing camera connection.
   *
   * @param eventName   The name of the event video
   * @param pastS       Length of video before the call, in seconds
   * @param futureS     Length of video after the call, in seconds
   */
  @Deprecated
  public synchronized static long captureEventVideo(Context context,
                                                    String eventName,
                                                    float pastS,
                                                    float futureS,
                                                    @LMConstants.Resolution int resolutionId,
                                                    int quality,
                                                    int severity,
                                                    boolean isExitEvent,
                                                    boolean enableOnDemandRFI,
                                                    boolean pushImmediately) {
    SystemUtil.requireNonNull(context, "Context cannot be null");
    SystemUtil.requireNonNull(eventName, "eventName cannot be null");
    // Returns -1 with only a log entry when nothing is connected, so callers must check the result
    // rather than expect an exception.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor",
          "captureEventVideo", "No on going connection to camera," +
              " call connectToRideCamera/connectToDeviceCamera/connectToSmartCamera");
      return -1;
    }

    // Past and future durations in seconds describe a clip around the moment of the call;
    // generateEventVideo builds the same request with fixed start and end timestamps instead.
    CaptureEventVideoRequest request = new CaptureEventVideoRequest
        .Builder(eventName)
        .setEventViolationConfig(EventViolationConfig
            .builder()
            .setPastDuration(pastS)
            .setFutureDuration(futureS)
            .setResolutionId(resolutionId)
            .setQuality(quality)
            .setViolationMediaFlag(isExitEvent)
            .setEnableForEDVR(enableOnDemandRFI)
            .build())
        .setSeverity(severity)
        .setForcePushToCloud(pushImmediately)
        .build();
    // The id returned is whatever the connected camera assigns to the request.
    return activeConnection.captureEventVideo(request);

  }

  /**
   * To create a event video with given eventName between the start and end timestamps in UTC.
   * Returns -1 if there is no ongoing camera connection.
   *
   * @param eventName       The name of the event video
   * @param startTimestamps Start timestamp in UTC
   * @param endTimestamps   End timestamp in UTC
   */
  @Deprecated
  public synchronized static long generateEventVideo(Context context,
                                                     String eventName,
                                                     long startTimestamps,
                                                     long endTimestamps,
                                                     @LMConstants.Resolution int resolutionId,
                                                     int quality,
                                                     int severity,
                                                     boolean isExitEvent,
                                                     boolean enableOnDemandRFI,
                                                     boolean pushImmediately) {
    SystemUtil.requireNonNull(context, "Context cannot be null");
    SystemUtil.requireNonNull(eventName, "eventName cannot be null");
    // Checks only for a null field, the same way captureEventVideo does.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor",
          "generateEventVideo", "No on going connection to camera," +
              " call connectToRideCamera/connectToDeviceCamera/connectToSmartCamera");
      return -1;
    }

    CaptureEventVideoRequest request = new CaptureEventVideoRequest
        .Builder(eventName)
        .setEventViolationConfig(EventViolationConfig
            .builder()
            .setStartTimestamp(startTimestamps)
            .setEndTimestamp(endTimestamps)
            .setResolutionId(resolutionId)
            .setQuality(quality)
            .setViolationMediaFlag(isExitEvent)
            .setEnableForEDVR(enableOnDemandRFI)
            .build())
        .setSeverity(severity)
        .setForcePushToCloud(pushImmediately)
        .build();
    // Uses generateEventVideo on the camera, so the timestamped window is resolved by the camera
    // rather than by the call time.
    return activeConnection.generateEventVideo(request);
  }

  /**
   * Captures an image with the given name and type.
   * Returns -1 if there is no ongoing camera connection.
   *
   * @param imageName
   * @param imageType
   */
  @Deprecated
  public synchronized static long captureImage(Context context, String imageName,
                                               int imageType) {
    SystemUtil.requireNonNull(context, "Context cannot be null");
    // No null check on imageName here; it is passed to the camera as given.
    if (activeConnection == null) {
      AppLogger.getInstance(context).logWarningToFile("DriverMonitor",
          "captureImage", "No on going connection to camera," +
              " call connectToRideCamera/connectToDeviceCamera/connectToSmartCamera");
      return -1;
    }
    return activeConnection.captureImage(imageName, imageType);
  }

  /**
   * Disable media inscribing on generated assets
   */
  public synchronized static void disableAllMediaInscription(@NonNull Context context, boolean disable) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Stored in prefs only; it is not pushed to an open connection by this call.
    PrefsStore.putBoolean(context.getApplicationContext(),
        "disable_media_inscription", disable);
  }

  /**
   * Set Date format for inscription
   */
  public synchronized static void setInscriptionDateFormat(@NonNull Context context, String dateFormat) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // dateFormat is stored without a null or format check.
    PrefsStore.setMediaInscriptionDateFormat(context, dateFormat);
  }

  public synchronized static String currentSDKVersion() {
    return "4.0.0";
  }

  public synchronized static int currentSDKVersionCode() {
    return 70021;
  }

  /**
   * Sets the web API endpoint, one of LMConstants.WebAPIEndPoint
   *
   * @param endpoint
   */
  public synchronized static void setLMWebAPIEndpoint(Context context,
                                                      int endpoint) {
    // Needs no initialize call, so the endpoint can be chosen before the SDK starts.
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Only 0, 1 and 2 are accepted; other values throw before anything is queued.
    if (endpoint != 2 &&
        endpoint != 1 &&
        endpoint != 0) {
      throw new RuntimeException("endpoint should be one of LMConstants.WebAPIEndPoint");
    }
    AppLogger.getInstance(context).logDebug("DriverMonitor", "setLMWebAPIEndpoint",
        "endpoint=" + endpoint);
    Context finalContext = context;
    // The value is written on SampleQueue, so a read of lm_web_api_endpoint right after this call
    // may still see the old value.
    SampleQueue.post(() -> saveWebApiEndpoint(finalContext, endpoint));
  }

  private static void saveWebApiEndpoint(Context context, int endpoint) {
    PrefsStore.putInt(context, "lm_web_api_endpoint", endpoint);
  }

  /**
   * To register for internal SDK events
   *
   * @param eventListener
   */
  public synchronized static void setEventListener(@NonNull EventListener eventListener) {
    SystemUtil.requireNonNull(eventListener, "eventListener cannot be null");
    SdkInstance.setEventListener(eventListener);
  }

  /**
   * To collect internal logs & print it all as well
   *
   * @param logger
   */
  public synchronized static void setLogger(Logger logger) {
    // A null logger is ignored, so the logger set before stays in use.
    if (logger == null)
      return;
    AppLogger.logger = logger;
  }

  public synchronized static void setDataTransferMode(@NonNull Context context,
                                                      int connectionMode) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Accepts 0 to 2 and stores 1 as 2, so the stored connection_mode is always 0 or 2.
    if (connectionMode < 0 || connectionMode > 2) {
      throw new RuntimeException("metrics is out of range, should be between [0,2]");
    }
    PrefsStore.putInt(context.getApplicationContext(), "connection_mode",
        connectionMode == 1 ? 2 : connectionMode);
  }

  /**
   * To collect the pending files to transfer callback
   *
   * @param eventListener
   */
  public synchronized static void pendingFilesToTransfer(@NonNull Context context,
                                                         PendingFilesToTransferListener eventListener) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    Context finalContext = context;
    // The count is made on SampleQueue while the pending-transfer check below runs on the calling
    // thread, so the two can finish in either order.
    SampleQueue.post(() -> countPendingFiles(finalContext, eventListener));
    checkPendingTransfers(context);
  }

  private static void countPendingFiles(Context context,
                                        PendingFilesToTransferListener eventListener) {
    // The count is taken even when no listener was given; the result is just not delivered.
    int total = SystemUtil.countPending(context);
    if (eventListener != null) {
      // The total is delivered on the main handler, so the listener runs on the main thread.
      SystemUtil.getMainHandler().post(() -> notifyPendingFiles(eventListener, total));
    }
  }

  private static void notifyPendingFiles(PendingFilesToTransferListener eventListener, int total) {
    eventListener.pendingFilesToTransfer(total);
  }

  /**
   * To allocate the DVR space available for the SDK to use
   *
   * @param internalDVRStorage internal dvr space allocated for the SDK to use
   * @param externalDVRStorage external dvr space allocated for the SDK to use
   * @param deleteDVRListener
   */
  public synchronized static boolean allocateStorageSpaceForDVR(
      @NonNull Context context,
      long internalDVRStorage,
      long externalDVRStorage,
      @Nullable DeleteDVRListener deleteDVRListener) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // Allocation is refused while an open connection is in trip mode; the listener still hears
    // back, with 0 bytes freed, and the method returns false.
    if (hasActiveConnection() && activeConnection.inTripMode()) {
      AppLogger.logErrorLine("Allocation DVR space failed, cannot allocate while trip is onGoing");
      if (deleteDVRListener != null)
        SystemUtil.postToMain(() -> notifyAllocationFailed(deleteDVRListener));
      return false;
    }

    Context finalContext = context;
    SampleQueue.post(() -> deleteExcessDvrData(finalContext, internalDVRStorage,
        externalDVRStorage, deleteDVRListener));
    // true means only that the work was queued; deletion happens later and only if a limit is
    // exceeded.
    return true;
  }

  private static void notifyAllocationFailed(DeleteDVRListener deleteDVRListener) {
    deleteDVRListener.onDeleteFinished(0);
  }

  private static void deleteExcessDvrData(
      Context context,
      long internalDVRStorage,
      long externalDVRStorage,
      DeleteDVRListener deleteDVRListener) {
    // The limits are applied first and the returned array gives the bytes over each limit: index 0
    // for internal and index 1 for external storage.
    long[] excess = AdasEngine.applyStorageLimits(context, internalDVRStorage, externalDVRStorage);
    // Deletion runs only when at least one side is over its limit; when neither is, the listener
    // is never called.
    if (excess[0] > 0 || excess[1] > 0) {
      deleteDvrData(context, excess[0], excess[1], deleteDVRListener);
    }
  }

  /**
   * To clear all DVR data on current device
   * <p>
   * This is equivalent to clearPartialDVR(context, Long.MAX_VALUE, Long.MAX_VALUE, deleteDVRListener);
   *
   * @param deleteDVRListener
   */
  public synchronized static void clearAllDVRData(
      @NonNull Context context,
      @Nullable DeleteDVRListener deleteDVRListener) {
    // Long.MAX_VALUE on both sides means the freed total never reaches the target, so every
    // unmerged record on both storages is deleted.
    clearPartialDVR(context, Long.MAX_VALUE, Long.MAX_VALUE, deleteDVRListener);
  }

  /**
   * Data transfer to the connected client; reports false if there is no connection
   *
   * @param data
   * @param result
   */
  public static void transferDataToClient(JSONObject data, final Consumer<Boolean> result) {
    // The field is read once into a local so a disconnect on another thread between the null check
    // and the send cannot leave a null to call.
    BaseCamera activeConnection = DriverMonitor.activeConnection;
    if (activeConnection != null) {
      // The camera reports back asynchronously, and the response is reduced to a boolean by
      // notifyTransferResult.
      activeConnection.sendData(data, packet -> notifyTransferResult(result, packet));
    } else {
      // With no connection the result is reported right away on the calling thread.
      result.accept(false);
    }
  }

  private static void notifyTransferResult(final Consumer<Boolean> result,
                                           DeviceCamTransferData.Response packet) {
    // A missing response counts as not received.
    boolean received = packet != null && packet.received;
    result.accept(received);
  }

  /**
   * Data transfer to the connected smart camera; reports false if there is no such connection
   *
   * @param data
   * @param result
   */
  public static void transferDataToDeviceCam(JSONObject data, final Consumer<Boolean> result) {
    // Read once into a local for the same reason as in transferDataToClient.
    BaseCamera activeConnection = DriverMonitor.activeConnection;
    // Only a SmartCameraImpl connection takes the data; any other camera type gets an immediate
    // false.
    if (activeConnection != null && activeConnection instanceof SmartCameraImpl) {
      activeConnection.sendData(data, packet -> notifyDeviceCamTransferResult(result, packet));
    } else {
      result.accept(false);
    }
  }

  private static void notifyDeviceCamTransferResult(final Consumer<Boolean> result,
                                                    DeviceCamTransferData.Response packet) {
    // A null packet is reported as false, the same rule as notifyTransferResult.
    boolean received = packet != null && packet.received;
    result.accept(received);
  }

  /**
   * Looks up the file in the local database; if it is missing onFileNotFound is called
   *
   * @param fileName
   * @param fetchFileListener
   */
  public synchronized static void fetchFile(@NonNull Context context,
                                            String fileName, FetchFileListener fetchFileListener) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(fileName, "fileName cannot be null");
    // An empty name throws here, while a null listener below only makes the call return without
    // doing anything.
    if (fileName.length() == 0)
      throw new RuntimeException("fileName cannot be of length 0");
    if (fetchFileListener == null)
      return;
    context = context.getApplicationContext();
    Context finalContext = context;
    // The database lookup runs on SampleQueue, and the listener is called from that task rather
    // than posted to the main handler.
    SampleQueue.post(() -> findFetchedFile(finalContext,
        fileName, fetchFileListener));
  }

  private static void findFetchedFile(
      Context context,
      String fileName,
      FetchFileListener fetchFileListener) {
    LMFileInfo fileInfo = AppDatabase.getDataAccessObject(context).getLmFileInfo(fileName);
    // A file is found only when a record exists, it has a path and the file is still on disk; a
    // stale record for a deleted file ends in onFileNotFound.
    if (fileInfo != null && fileInfo.filePath != null) {
      File file = new File(fileInfo.filePath);
      if (file.exists()) {
        fetchFileListener.onFileFound(file);
        return;
      }
    }
    fetchFileListener.onFileNotFound();
  }

  /**
   * Trigger immediate data transfer of captured events
   */
  public synchronized static void initiateDataTransfer(@NonNull Context context) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Triggers the same pending-task check that pendingFilesToTransfer runs, with no completion
    // callback.
    checkPendingTransfers(context.getApplicationContext());
  }

  private synchronized static void checkPendingTransfers(Context context) {
    runPendingTransferCheck(context, null);
  }

  /**
   * Goes through getSdkCore, so the shared instance is created if needed; onPendingTransfer may be
   * null, as checkPendingTransfers passes.
   */
  static synchronized void runPendingTransferCheck(Context context,
                                                   @Nullable Consumer<Boolean> onPendingTransfer) {
    SdkInstance sdkInstance = getSdkCore(context);
    sdkInstance.getListener().checkForPendingTasks(onPendingTransfer);
  }

  /**
   * Upload the file and corresponding on demand rfi video file.
   *
   * @param assetId
   * @param fileIndex
   */
  @Deprecated
  public synchronized static void uploadFilesForEventId(@NonNull Context context,
                                                        String assetId,
                                                        String fileIndex) {
    // Wraps the single index in an array so both overloads share the same queued path.
    DriverMonitor.uploadFilesForEventIds(context, assetId, new String[]{fileIndex});
  }

  /**
   * Upload the files and corresponding on demand rfi video file.
   *
   * @param assetId
   * @param fileIndexes array of fileIndexes
   */
  @Deprecated
  public synchronized static void uploadFilesForEventIds(@NonNull Context context,
                                                         String assetId,
                                                         String[] fileIndexes) {
    SystemUtil.requireNonNull(context, "context cannot be null");
    SystemUtil.requireNonNull(assetId, "tripId cannot be null");
    SystemUtil.requireNonNull(fileIndexes, "eventIds cannot be null");
    context = context.getApplicationContext();
    Context finalContext = context;
    // The ids are parsed and marked on SampleQueue, so this returns before any file is marked.
    SampleQueue.post(() -> markFilesForUpload(fileIndexes, finalContext, assetId));
  }

  private static void markFilesForUpload(String[] fileIndexes, Context context, String assetId) {
    // Invalid entries are skipped, so the array is filled from the front and count tracks how many
    // slots hold parsed values.
    int[] integers = new int[fileIndexes.length];
    int count = 0;
    for (int i = 0; i < integers.length; i++) {
      try {
        // For example, ["3", "x", "7"] stores 3 and 7 with count 2; "x" throws and is only logged.
        int value = Integer.parseInt(fileIndexes[i]);
        integers[count++] = value;
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
        AppLogger.logErrorLine("one of the given event index is invalid:" + fileIndexes[i]);
      }
    }
    // Trims the unused tail so only parsed indexes reach the DAO; ["3", "x", "7"] becomes [3, 7].
    integers = Arrays.copyOf(integers, count);
    LMFileDAO fileDao = AppDatabase.getLMFileDao(context);

    // The number of rows the DAO reports as marked is only logged, not returned to the caller.
    int modified = fileDao.markUploadByTripEvents(assetId, integers);
    AppLogger.logInfoLine(modified + " files marked for upload!");
  }

  /**
   * Upload the file and corresponding on demand rfi video file.
   *
   * @param fileNames array of file names
   */
  @Deprecated
  public synchronized static void uploadFiles(@NonNull Context context, String[] fileNames) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    // A null or empty array throws at once instead of queuing an empty job.
    if (fileNames == null || fileNames.length == 0)
      throw new RuntimeException("uploadFiles: filenames can't be null or of zero size");
    context = context.getApplicationContext();
    Context finalContext = context;
    SampleQueue.post(() -> uploadFileNames(fileNames, finalContext));
  }

  private static void uploadFileNames(String[] fileNames, Context context) {
    LMFileDAO fileDao = AppDatabase.getLMFileDao(context);
    for (String name : fileNames) {
      // The file with the given name and its paired file, if one is found, are both queued for
      // upload.
      fileDao.markForUpload(name);
      // The paired name is looked up per file, and nothing more is marked when no pair exists.
      String pairedFileName = AppDatabase.getDataAccessObject(context).findRelatedBinFileName(name);
      if (pairedFileName != null) {
        fileDao.markForUpload(pairedFileName);
      }

    }
  }

  public static void setExternalNetworkAvailable(boolean available) {
    // The available flag is passed directly to SdkInstance.setDebugMode.
    SdkInstance.setDebugMode(available);
  }


  /**
   * Clear old recorded videos on current device until the given amounts of bytes are freed.
   * Skipped while a trip is ongoing. Provide callback for monitoring deletion progress
   *
   * @param intStorageBytes bytes to free on internal storage
   * @param extStorageBytes bytes to free on external storage
   * @param deleteDVRListener pass the callback to know deletion progress
   */
  public synchronized static void clearPartialDVR(
      @NonNull Context context,
      long intStorageBytes,
      long extStorageBytes,
      @Nullable DeleteDVRListener deleteDVRListener) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    // check trip status
    if (hasActiveConnection() && activeConnection.inTripMode()) {
      AppLogger.logErrorLine("Trip is ongoing! can't clear DVR data");
      if (deleteDVRListener != null)
        SystemUtil.postToMain(() -> notifyClearSkipped(deleteDVRListener));
      return;
    }

    Context finalContext = context;
    // The deletion itself runs on SampleQueue, so this returns before any file is removed.
    SampleQueue.post(() -> runPartialDvrClear(finalContext, intStorageBytes,
        extStorageBytes, deleteDVRListener));
  }

  private static void notifyClearSkipped(DeleteDVRListener deleteDVRListener) {
    deleteDVRListener.onDeleteFinished(0);
  }

  private static void runPartialDvrClear(Context context,
                                         long intStorageBytes,
                                         long extStorageBytes,
                                         DeleteDVRListener deleteDVRListener) {
    // Forwards the byte targets unchanged; clearAllDVRData reaches here with Long.MAX_VALUE for
    // both.
    deleteDvrData(context, intStorageBytes, extStorageBytes, deleteDVRListener);
  }

  private static void deleteDvrData(Context context,
                                    long intStorageBytes,
                                    long extStorageBytes,
                                    @Nullable DeleteDVRListener deleteDVRListener) {
    long freedSpace = 0;
    RecordedFileAccessObject accessObject = AppDatabase.getRecordedFileAccessObject(context);
    // External storage is cleared before internal storage, and a target of 0 or less skips that
    // side entirely.
    if (extStorageBytes > 0) {
      // clear external data
      List<RecordedFileInfo> externalRecords = accessObject.getUnmergedFilesByStorageId(
          AdasEngine.getStoragePaths(context)[1]
      );
      // freedSpace adds up the bytes of every record deleted on both sides, and that total is what
      // the listener receives.
      freedSpace += deleteRecordedFiles(accessObject,
          externalRecords, extStorageBytes, deleteDVRListener);
    }
    if (intStorageBytes > 0) {
      // clear internal data
      List<RecordedFileInfo> internalRecords = accessObject.getUnmergedFilesByStorageId(
          AdasEngine.getStoragePaths(context)[0]
      );
      freedSpace += deleteRecordedFiles(accessObject, internalRecords,
          intStorageBytes, deleteDVRListener);
    }
    // Empty folders are removed from both raw recording trees after every run, even when no record
    // was deleted.
    AdasEngine.deleteEmptyDirectories(SystemUtil.getRawRecordingDir(context));
    AdasEngine.deleteEmptyDirectories(SystemUtil.getExternalRawRecordingDir(context));
    // The final total is posted to the main thread and sent only when a listener was given.
    if (deleteDVRListener != null) {
      final long finalFreedSpace = freedSpace;
      SystemUtil.postToMain(() -> notifyDeleteFinished(deleteDVRListener, finalFreedSpace));
    }
    AppLogger.logInfoLine("Deleted DVR data");

  }

  private static void notifyDeleteFinished(DeleteDVRListener deleteDVRListener,
                                           long freedSpace) {
    deleteDVRListener.onDeleteFinished(freedSpace);
  }

  /**
   * Deletes records in list order until the freed bytes reach neededSpace and returns the bytes
   * actually freed.
   */
  private static long deleteRecordedFiles(RecordedFileAccessObject accessObject,
                                          List<RecordedFileInfo> records,
                                          long neededSpace,
                                          DeleteDVRListener deleteDVRListener) {
    StringBuilder builder = new StringBuilder("Number of DVR records to be deleted : ")
        .append(records.size());
    long freedSpace = 0;
    int index = 0;
    for (RecordedFileInfo record : records) {
      // The target is checked before each deletion, so the last record can overshoot. For example,
      // with a target of 100 and records of 60 and 60 bytes, both are deleted and 120 is returned.
      if (freedSpace >= neededSpace) {
        AppLogger.logInfoLine("Deleted partial DVR data");
        break;
      }
      accessObject.deleteFilesAndRecord(record);
      // The size comes from the database record, so the total matches what was recorded rather
      // than a fresh measurement.
      freedSpace += record.size;
      index++;
      // Integer percentage of the list processed: with 20 records, the first deletion gives 5 and
      // is not reported, while the third gives 15 and is. An empty list never enters the loop, so
      // there is no division by zero.
      int percentProgress = index * 100 / records.size();
      // Progress of 10 percent or less is never reported, so small first steps stay silent.
      if (percentProgress > 10) {
        final int finalProgress = percentProgress;
        if (deleteDVRListener != null)
          SystemUtil.postToMain(() -> notifyDeletingProgress(deleteDVRListener, finalProgress));
      }

    }
    return freedSpace;
  }

  private static void notifyDeletingProgress(DeleteDVRListener deleteDVRListener, int percent) {
    deleteDVRListener.onDeletingProgress(percent);
  }

  /**
   * Get the current storage space occupied by SDK
   */
  public synchronized static void getStorageSpaceUsedByDVR(Context context,
                                                           Consumer<Callback.DVRStorageSpace> storageSpaceConsumer) {
    checkInitialized();
    SystemUtil.requireNonNull(context, "context cannot be null");
    context = context.getApplicationContext();
    Context finalContext = context;
    SampleQueue.post(() -> reportDvrStorageSpace(finalContext,
        storageSpaceConsumer));
  }

  private static void reportDvrStorageSpace(Context context,
                                            Consumer<Callback.DVRStorageSpace> storageSpaceConsumer) {
    // All four figures are read together on SampleQueue before one main-thread delivery, so the
    // consumer gets a consistent snapshot.
    long spaceUsedExt = AdasEngine.getExternalUsedSpace(context);
    long spaceUsedInt = AdasEngine.getInternalUsedSpace(context);
    long spaceAvailableInt = AdasEngine.getInternalAvailableSpace(context);
    long spaceAvailableExt = AdasEngine.getExternalAvailableSpace(context);
    SystemUtil.postToMain(() -> acceptDvrStorageSpace(storageSpaceConsumer, spaceUsedInt, spaceUsedExt, spaceAvailableInt, spaceAvailableExt));
  }

  private static void acceptDvrStorageSpace(Consumer<Callback.DVRStorageSpace> storageSpaceConsumer,
                                            long spaceUsedInt,
                                            long spaceUsedExt,
                                            long spaceAvailableInt,
                                            long spaceAvailableExt) {
    // The constructor order is used internal, used external, available internal, available
    // external, which is not the order the values are read in above.
    storageSpaceConsumer.accept(
        new Callback.DVRStorageSpace(spaceUsedInt,
            spaceUsedExt,
            spaceAvailableInt,
            spaceAvailableExt)
    );
  }

  /**
   * Tweaks the data transfer speed.
   */
  public synchronized static void setLowTransferSpeeds(Context context, boolean enable) {
    SystemUtil.requireNonNull(context, "context cannot be null");
    // Unlike most setters here, this needs no initialize call and uses the context as given
    // instead of the application context.
    PrefsStore.putBoolean(context, "low_transfer_speeds", enable);
  }

  /**
   * Callbacks for fetchFile: exactly one of the two methods is called per lookup, from the
   * SampleQueue task, and neither is called when fetchFile gets a null listener.
   */
  public interface FetchFileListener {

    /**
     * Translates to the File Object for the corresponding file retrieved.
     *
     * @param file
     */
    void onFileFound(File file);

    /**
     * File Cannot be retrieved.
     */
    void onFileNotFound();

  }
}
