/*
 * Connects the Dalladex driver-monitoring library to the app's screens through one shared service
 * object. Public methods connect a RideCam or SmartCam, run calibration, start and stop trips,
 * capture manual events, and run a firmware download and install over the camera's own Wi-Fi
 * network. Most results come back later through the library callbacks overridden here. Those
 * callbacks update four view models, record trips and video events through VideoTripService and
 * VideoEventService, and maintain shared state: the connected flag, the firmware pending and
 * in-progress flags, and the camera's serial and firmware version. A firmware install needs
 * initiateFirmwareInstall before installFirmware, and a bench-test timer can feed synthetic GPS
 * positions during a trip.
 */
package com.milafen.encompassvideo.Services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.BaseActivity;
import com.milafen.encompassvideo.Configuration.AppSettings;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.LMNotificationProvider;
import com.milafen.encompassvideo.Utility.LMUtilities;
import com.milafen.encompassvideo.Utility.LocationHelper;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.ObservableEvent;
import com.milafen.encompassvideo.ViewModel.CalibrationViewModel;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.DashboardViewModel;
import com.milafen.encompassvideo.ViewModel.DashboardViewModelFactory;
import com.milafen.encompassvideo.ViewModel.FirmwareUpdateViewModel;
import com.milafen.encompassvideo.ViewModel.FirmwareUpdateViewModelFactory;
import com.milafen.encompassvideo.ViewModel.TripViewModel;

import java.io.File;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import dalladex.lib.ADASParameters;
import dalladex.lib.Callback;
import dalladex.lib.CameraFirmware;
import dalladex.lib.CameraParams;
import dalladex.lib.CameraParamsBuilder;
import dalladex.lib.CaptureEventVideoRequest;
import dalladex.lib.DeviceInfo;
import dalladex.lib.DriverMonitor;
import dalladex.lib.EventListener;
import dalladex.lib.EventViolationConfig;
import dalladex.lib.FetchCameraFirmwareListener;
import dalladex.lib.InstallCameraFirmwareListener;
import dalladex.lib.LMCamera;
import dalladex.lib.LMLocation;
import dalladex.lib.LivePreviewCallback;
import dalladex.lib.Logger;
import dalladex.lib.PendingFilesToTransferListener;
import dalladex.lib.RideCamera;
import dalladex.lib.SmartCamConnectParameters;
import dalladex.lib.SmartCamera;
import dalladex.lib.TripStartParametersBuilder;
import dalladex.lib.ViolationConfiguration;

import org.joda.time.DateTime;

/**
 * Singleton that connects the Dalladex library to the app. It receives the SDK's trip, camera,
 * firmware and log callbacks and forwards them to the view models. registerActivity must run
 * before any callback arrives, because every handler posts to view models that are null until
 * then.
 */
public class CameraService extends EventListener implements Logger, PendingFilesToTransferListener, FetchCameraFirmwareListener,
        InstallCameraFirmwareListener {
    //region privateMembers

    //region configurationConstants (from AppSettings)
    private String CAMERA_WIFI_PREFIX;
    /**
     * These settings are read once in the constructor from AppSettings. A changed setting takes
     * effect only after dispose and a fresh getInstance.
     */
    private String LM_AUTHENTICATION_KEY_ID;
    private String LM_AUTHENTICATION_KEY;
    /**
     * Passed to CameraParamsBuilder.setTimeout for every RideCam connection, including the
     * reconnect after an orientation flip.
     */
    private int CAMERA_CONNECTION_TIMEOUT_SECONDS;
    //endregion

    private WifiReceiver _wifiReceiver;
    /**
     * Request id returned by startMonitoring on the last successful trip start.
     * handleFailedToConnectDashcam treats a non-null value as a trip start that should be retried.
     */
    private String _tripId;
    /**
     * Volatile, so the unlocked first null check in getInstance sees a fully constructed instance
     * that another thread published. dispose resets it to null.
     */
    private static volatile CameraService singleton = null;
    /**
     * The four view models stay null until registerActivity runs, and nearly every callback
     * handler below dereferences at least one of them.
     */
    private TripViewModel _tripViewModel;
    private CalibrationViewModel _calibrationViewModel;
    private DashboardViewModel _dashboardViewModel;
    private FirmwareUpdateViewModel _firmwareUpdateViewModel;
    /**
     * Set true by proceedToCameraConnected and false when the connection is lost or closed. While
     * it is true, connect does not open a new connection and only reposts the connected state.
     */
    private boolean _isCameraConnected;
    /**
     * Set by initiateFirmwareInstall and consumed by installFirmware, which does nothing while it
     * is false. onFirmwareFileNotFound also clears it.
     */
    private boolean _isFirmwareUpdatePending = false;
    /**
     * True from installFirmware until an install callback reports success or failure. While it is
     * true, connection-in-progress and connected events are not posted to the screens.
     */
    private boolean _isFirmwareUpdateInProgress = false;

    /**
     * Public so other code can request a trip restart. handleCameraConnectionClosed starts a trip
     * when it is true, and a successful start clears it.
     */
    public boolean _isStartTripNeeded = false;

    /**
     * Filled from the connected event of either camera type, or replaced by the latest version
     * after a successful install. It is compared with the latest version by plain string equality.
     */
    private String _currentFirmwareVersionNumber;
    private String _latestFirmwareVersionAvailable;
    /**
     * Builds the camera Wi-Fi SSID during firmware install. It is cleared to null when connecting
     * to the dashcam fails, and the next connected event sets it again.
     */
    private String _currentCameraSerialNumber;
    /**
     * Set by connect and by the orientation flip; null until the first connect. captureManualEvent
     * and startTripMonitoring require it to be non-null, while the other users check it first.
     */
    public LMCamera _currentCamera;
    /**
     * Chosen from shared preferences on every connect, and null before the first one. In that case
     * initiateFirmwareInstall and doOrientationChangeAndResumeLiveFeed do nothing, and trip start
     * treats the camera as having no DVR.
     */
    public CameraType _cameraType;
    /**
     * Set when a trip stop is requested, so that onTripEnded disconnects the camera once the
     * library confirms the end. onTripEnded then clears it.
     */
    private  boolean _needToDisconnectCamera = false;

    private static final String LOGGER_TAG = "[CameraService]";
    //endregion

    static double lat = 12.971599;
    /**
     * Starting point of the bench-test GPS track. The coordinates are static and only ever
     * advanced, so a restarted timer continues from where the last run stopped, even on a new
     * service instance.
     */
    static double lon = 77.594566;

    /**
     * Bench-test timer, started by EnableBenchTestMode(true). It ticks once a second for at most
     * 24 hours (24*60*60*1000 ms) and sends a synthetic external GPS position to the camera.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(24*60*60*1000, 1000) {

        long counter = 0;
        float speed = 100;

        public void onTick(long millisUntilFinished) {
            // With no camera object yet, the tick does nothing and the coordinates stay where they
            // are.
            if (_currentCamera == null){
                return;
            }
            counter++;
            // Each tick moves the position by 0.001 degrees on both axes. After 10 ticks from the
            // start values, the position is 12.981599, 77.604566.
            lat = lat + 0.001;
            lon = lon + 0.001;

            if( counter % 1 == 0){
                speed = ((int) (Math.random() * 100) + 10);
            }

            speed = 30;

            // Positions are pushed only while the camera is in trip mode. Outside a trip the
            // coordinates still advance, so the next trip starts further along the track.
            if (_currentCamera.inTripMode()){
                _currentCamera.setExternalGPS((byte) 1, lat, lon,
                        10, speed, 0.0f, 1 );
            }

        }

        public void onFinish() {

        }

    };


    //region Singleton Setup
    private CameraService()
    {
        // Requires the global AppSettings to be loaded before the first getInstance call, because
        // all four connection settings are copied here.
        AppSettings appSettings = GlobalState.getInstance().getAppSettings();
        CAMERA_WIFI_PREFIX = appSettings.getCameraWifiPrefix();
        LM_AUTHENTICATION_KEY_ID = appSettings.getLmAuthenticationKeyId();
        LM_AUTHENTICATION_KEY = appSettings.getLmAuthenticationKey();
        CAMERA_CONNECTION_TIMEOUT_SECONDS = appSettings.getCameraConnectionTimeoutSeconds();
    }

    public static CameraService getInstance()
    {
        // Double-checked locking. The outer check avoids taking the lock once an instance exists.
        // The inner check stops two threads that both saw null from each creating an instance.
        if (singleton == null)
        {
            synchronized(CameraService.class)
            {
                if (singleton == null)
                {
                    singleton = new CameraService();
                }
                return singleton;
            }
        }
        return singleton;
    }
    //endregion

    //region Activity/Cam Connection Setup

    //region public methods
    /**
     * Binds the view models to the given activity and initializes the Dalladex library.
     *
     * @param appCompatActivity activity to get ViewModel context from
     *
     **/
    public boolean registerActivity(AppCompatActivity appCompatActivity) {
        // ViewModelProviders.of scopes each view model to the activity passed in. Registering
        // again with another activity replaces these references, and later callbacks post to the
        // new activity's instances.
        _tripViewModel = ViewModelProviders.of(appCompatActivity,
                CameraServiceViewModelFactory.getInstance(appCompatActivity.getApplication())).get(TripViewModel.class);
        _calibrationViewModel = ViewModelProviders.of(appCompatActivity,
                CameraServiceViewModelFactory.getInstance(appCompatActivity.getApplication())).get(CalibrationViewModel.class);
        _dashboardViewModel = ViewModelProviders.of(appCompatActivity,
                DashboardViewModelFactory.getInstance(appCompatActivity.getApplication())).get(DashboardViewModel.class);
        _firmwareUpdateViewModel = ViewModelProviders.of(appCompatActivity,
                FirmwareUpdateViewModelFactory.getInstance(appCompatActivity.getApplication())).get(FirmwareUpdateViewModel.class);

        // The library is initialized on every registration, not only the first. The return value
        // is Initialize's success flag.
        return Initialize(appCompatActivity.getApplicationContext());
    }

    /**
     * True only means no exception was thrown. When a connection already exists, nothing is
     * attempted and its connected state is posted again. A new connection is reported later
     * through onCameraConnected or onSmartCamConnected. The camera type is re-read from
     * preferences on every call, so a changed selection applies at the next connect.
     */
    public boolean connect(Context context, String cameraNumber, int connectionMode){
        Log.d(LOGGER_TAG, "Initializing camera connection");
        boolean result = true;

        // Read from the app's private shared preference file named by a string resource. A missing
        // smart-camera key defaults to false, which selects RideCam.
        SharedPreferences sharedPref = context.getSharedPreferences( context.getResources().getString(R.string.sharedpreferencefile), Context.MODE_PRIVATE);

        boolean isSmartCamSelected = sharedPref.getBoolean(context.getResources().getString(R.string.pref_if_smartcamera_selected), false);
        _cameraType = isSmartCamSelected ?  CameraType.SMART_CAM : CameraType.RIDE_CAM;

        try {
            // Only connect if the camera is not already connected.
            if(!_isCameraConnected) {
                Log.d(LOGGER_TAG, "calling DriverMonitor.Connect");
                // Posts the in-progress flags before the library call, so the screens show
                // progress while it connects. handleCameraConnectionInProgress skips this during a
                // firmware install.
                handleCameraConnectionInProgress();

                if( _cameraType == CameraType.RIDE_CAM) {
                    // The returned camera object is stored at once, before the connected callback
                    // arrives. This lets startCalibration use it directly after connect returns.
                    _currentCamera = DriverMonitor.connectToRideCam(context, getCameraParams(cameraNumber, connectionMode));
                } else if(_cameraType == CameraType.SMART_CAM) {
                    _currentCamera = DriverMonitor.connectToSmartCam(context, getSmartCameraParams());
                }

            } else {
                proceedToCameraConnected();
            }
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("Error connecting to camera: [%s]", e.getMessage()));
            result = false;
        }

        return result;
    }

    /**
     * Returns true both after a disconnect call and when there is no camera object at all. The
     * connected flag is not changed here; the closed or lost callbacks clear it.
     */
    public boolean disconnect(Context context){
        Log.d(LOGGER_TAG, "Disconnecting camera");
        boolean result = false;

        try {
            if(_currentCamera != null) {
                _currentCamera.disconnect();
            }
            result = true;
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("Error disconnecting camera: [%s]", e.getMessage()));
            result = false;
        }
        return result;
    }

    //endregion

    //region public getters/setters
    private String getCurrentFirmwareVersion() {
        return _currentFirmwareVersionNumber;
    }

    /**
     * Stores the version, then decides the outdated status. If no latest version is known yet, it
     * asks the library for one, and onLatestCameraFirmwareFetched finishes the check later.
     * Otherwise it compares at once.
     */
    private void setCurrentFirmwareVersion(String currentFirmwareVersion) {
        Log.d(LOGGER_TAG, String.format("setCurrentFirmwareVersion: [%s]", currentFirmwareVersion));
        _currentFirmwareVersionNumber = currentFirmwareVersion;
        _firmwareUpdateViewModel.getCurrentFirmwareVersion().postValue(_currentFirmwareVersionNumber);

        if (TextUtils.isEmpty(getLatestFirmwareVersion()) == true)
        {
            // Check online if we have an empty latestFirmwareVersion
            Context context = GlobalState.getInstance().getContext();
            // downloadFirmware makes the same call with true, after posting that a download is in
            // progress.
            RideCamera.getLatestCameraFirmwareVersion(context, _currentFirmwareVersionNumber, false, this);
        }
        else
        {
            isFirmwareOutDated();
        }
    }

    private String getLatestFirmwareVersion() {
        return _latestFirmwareVersionAvailable;
    }

    /**
     * Reached from onLatestCameraFirmwareFetched. It posts the version to the firmware screen and
     * reruns the comparison with the current version.
     */
    private void setLatestFirmwareVersion(String latestFirmwareVersion) {
        Log.d(LOGGER_TAG, String.format("setLatestFirmwareVersion: [%s]", latestFirmwareVersion));
        _latestFirmwareVersionAvailable = latestFirmwareVersion;
        _firmwareUpdateViewModel.getLatestFirmwareVersion().postValue(_latestFirmwareVersionAvailable);
        isFirmwareOutDated();
    }

    /**
     * If either version is empty, the trip and dashboard screens are told the firmware is not
     * outdated. The firmware screen's up-to-date flag is left unchanged in that case.
     */
    private void isFirmwareOutDated(){
        Log.d(LOGGER_TAG, "isFirmwareOutDated");
        if(TextUtils.isEmpty(getCurrentFirmwareVersion()) || TextUtils.isEmpty(getLatestFirmwareVersion())) {
            _tripViewModel.setIsFirmwareOutdated(false);
            _dashboardViewModel.getIsFirmwareOutdated().postValue(false);
        } else {
            // if current Firmware version is Not equal to the latest firmware version then the current
            // device firmware is out dated.
            if( !_currentFirmwareVersionNumber.equals(_latestFirmwareVersionAvailable)) {
                _tripViewModel.setIsFirmwareOutdated(true);
                _dashboardViewModel.getIsFirmwareOutdated().postValue(true);
                _firmwareUpdateViewModel.getIsFirmwareUpToDate().postValue(false);
            } else {
                // Firmware update is not pending
                _tripViewModel.setIsFirmwareOutdated(false);
                _dashboardViewModel.getIsFirmwareOutdated().postValue(false);
                _firmwareUpdateViewModel.getIsFirmwareUpToDate().postValue(true);

            }
        }
    }
    //endregion

    //endregion

    //region Trip Control Setup

    //region private trip control methods
    private String startTripMonitoring(Context context){
        Log.d(LOGGER_TAG, "startTripMonitoring");
        String monitoredRequestId;

        // Requires a current KmbUser. Its employee code is sent as the driver id and its user name
        // as the driver name.
        KmbUser kmbUser = GlobalState.getInstance().getCurrentKmbUser();
        String driverId = kmbUser.DmoEmployeeCode ;
        String driverName = kmbUser.KMBUserName ;

        // Driver details use the global context. The context passed in reaches only setSignModule.
        DriverMonitor.setDriverDetails(GlobalState.getInstance().getContext(), driverId, driverName);
        DriverMonitor.setSignModule(context, 0);
        // The request id comes from the object that startMonitoring returns. The library's own
        // trip id arrives later in onTripStarted.
        monitoredRequestId = _currentCamera.startMonitoring(getTripStartParametersBuilder()).getRequestId();
        return monitoredRequestId;
    }

    private void stopTripMonitoring(Context context){
        Log.d(LOGGER_TAG, "stopTripMonitoring");
        // Stops only in trip mode, so calling this with no camera or no running trip does nothing.
        if(_currentCamera != null && _currentCamera.inTripMode()) {
            _currentCamera.stopMonitoring();
        }
    }

    /**
     * Used when the library reports the event limit. The same camera ends the trip and starts a
     * new one with freshly built parameters. Both steps use the global context, and the new
     * request id is not stored.
     */
    private void stopAndResumeTripMonitoring(Context context){
        Log.d(LOGGER_TAG, "stopAndResumeTripMonitoring");
        stopTripMonitoring(GlobalState.getInstance().getContext());
        startTripMonitoring(GlobalState.getInstance().getContext());
    }

    //  Activates the selected unit's camera asset unless it has already been activated successfully.
    public boolean activateUnitWithCamera(Context appContext) {
        Unit unit = GlobalState.getInstance().getUnit();
        if (unit == null) {
            Log.e(LOGGER_TAG, "activateUnitWithCamera called with no selected unit");
            return false;
        }
        KmbUser currentKmbUser = GlobalState.getInstance().getCurrentKmbUser();
        if (currentKmbUser == null) {
            Log.e(LOGGER_TAG, "activateUnitWithCamera called with no current user");
            return false;
        }

        // A unit already flagged as activated returns true without calling UnitService. Otherwise
        // the result is whatever activateAsset reports.
        if (unit.hasCameraAssetActivatedSuccessfully == true) {
            Log.d(LOGGER_TAG, "activateUnitWithCamera: Asset already activated");
            return true;
        } else if (UnitService.getInstance().activateAsset(unit) == false) {
            Log.e(LOGGER_TAG, "activateUnitWithCamera failed on activateAsset");
            return false;
        }

        return true;
    }

    //endregion

    //region Trip Control Events

    /**
     * Public method to initiate start trip.
     *
     * @return bool
     **/
    public boolean doStartTripMonitoringAndPostEventNotifications(Context context){
        Log.d(LOGGER_TAG, "doStartTripMonitoringAndPostEventNotifications");

        // Resets the failure flag first, so a failure left over from an earlier attempt does not
        // show while this attempt runs.
        _tripViewModel.setIsTripStartFailed(false);

        if(activateUnitWithCamera(context) == false) {
            Log.e(LOGGER_TAG, "Error starting trip: could not activate camera.");
            _tripViewModel.setIsTripStartFailed(true);
            return false;
        }

        Unit unit = GlobalState.getInstance().getUnit();
        KmbUser user = GlobalState.getInstance().getCurrentKmbUser();
        // The employee code is stored under driverName here and is used only in the log line
        // below.
        String fleetId = user.LMFleetId;
        String driverName = user.DmoEmployeeCode;

        Log.d(LOGGER_TAG, String.format(
                "doStartTripMonitoringAndPostEventNotifications fleetId: [%s] driverName: [%s] unitId: [%s]",
                fleetId, driverName, unit.code));

        try {

            // A failed connect is only logged, and the start goes on to the monitoring call. The
            // same connection mode 2 is passed as in startCalibration.
            if( connect(GlobalState.getInstance().getContext(), unit.cameraSerialNumber, 2) == false) {
                Log.e(LOGGER_TAG, "CameraService: Could not connect to camera.");
            }

            // setFleetDetails rethrows on failure, so a fleet error lands in the catch below and
            // marks the start as failed.
            setFleetDetails(context, fleetId, unit.unitId);

            // Stores the monitoring request id, which handleFailedToConnectDashcam later checks to
            // decide whether to retry the trip start.
            _tripId = startTripMonitoring(GlobalState.getInstance().getContext());
            // Clears any pending restart request once monitoring has been started.
            _isStartTripNeeded = false;

            // Initiation stays true until onTripStarted clears it when the library confirms the
            // trip.
            _tripViewModel.setHasTripInitiationStarted(true);
            _tripViewModel.setTripInProgress(true);
            _tripViewModel.resetTripEventInfo();
        } catch (Exception e) {
            // Any exception from connect, the fleet details or monitoring, including a missing
            // camera object or user, ends as a reported failed start and a false return.
            Log.e(LOGGER_TAG, String.format("doStartTripMonitoringAndPostEventNotifications error: [%s]",
                    e.getMessage()));

            _tripViewModel.setIsTripStartFailed(true);
            return false;
        }

        return true;
    }

    /**
     * Public method to initiate stop trip.
     *
     * @return bool
     **/
    public boolean doStopTripMonitoringAndPostEventNotifications(Context context) {
        Log.d(LOGGER_TAG, "doStopTripMonitoringAndPostEventNotifications");
        boolean isSuccessful = false;
        try {
            // Only the stop request is made here. The end of the trip is confirmed by onTripEnded,
            // which also performs the disconnect flagged on the next line.
            stopTripMonitoring(context);
            _needToDisconnectCamera = true;

            // The trip view model is updated at once, without waiting for onTripEnded.
            _tripViewModel.setHasTripInitiationStarted(false);
            _tripViewModel.setTripInProgress(false);
            isSuccessful = true;
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("doStopTripMonitoringAndPostEventNotifications error: [%s]", e.getMessage()));
            isSuccessful = false;
        }
        Log.d(LOGGER_TAG, String.format("doStopTripMonitoringAndPostEventNotifications completed" +
                " isSuccessful:[%b]", isSuccessful));
        return isSuccessful;
    }

    //endregion

    //region Calibration Setup

    //region Public Calibration Methods
    public boolean startCalibration(Context context, SurfaceView surfaceView, String cameraSerialNumber, LivePreviewCallback livePreviewCallback) {
        Log.d(LOGGER_TAG, String.format("startCalibration cameraSerialNumber: [%s]",cameraSerialNumber));
        boolean result = true;
        try {
            // Calibration reuses connect. An already connected camera goes straight to
            // startCalibration, and a new connection starts calibrating on the camera object
            // returned by the library.
            if(connect(context, cameraSerialNumber, 2)) {
                if(_currentCamera != null) {
                    _currentCamera.startCalibration(surfaceView, livePreviewCallback);
                }
            } else {
                Log.e(LOGGER_TAG, "Error starting starting camera calibration: Could not connect to camera.");
                result = false;
            }
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("Error starting camera calibration: [%s]", e.getMessage()));
            result = false;
        }
        if(result == true) {
            // On success, the calibration flag is posted false and the firmware download flags and
            // progress are reset to null. This clears values left over from an earlier firmware
            // flow.
            _calibrationViewModel.getIsCalibrationInProgress().postValue(false);
            _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().postValue(null);
            _firmwareUpdateViewModel.getProgressStatus().postValue(null);
        } else {
            Log.d(LOGGER_TAG, "Unable to calibrate camera");
        }
            return result;
    }

    public boolean stopCalibration(Context context){
        Log.d(LOGGER_TAG, "stopCalibration");
        boolean result = false;
        // An exception leaves result false and is swallowed without logging. The pending-file
        // query below runs in either case.
        try
        {
            if(_currentCamera != null) {
                _currentCamera.stopCalibration();
            }
            disconnect(context);
            result = true;
        }
        catch(RuntimeException e)
        {
        }
        if(result == true) {
            _calibrationViewModel.getIsCalibrationInProgress().postValue(false);
        }

        // Asks the library how many files still need transfer. The answer arrives in
        // pendingFilesToTransfer, which starts a transfer when any remain.
        DriverMonitor.pendingFilesToTransfer(GlobalState.getInstance().getContext(), this);
        return result;
    }

    /**
     * Posting null returns both calibration flags to their unset state for the next calibration
     * session.
     */
    public void handleCalibrationComplete(){
        _calibrationViewModel.getIsCalibrationInProgress().postValue(null);
        _calibrationViewModel.getHasFailedCalibration().postValue(null);
    }

    /**
     * Returns every firmware-flow flag to null. downloadFirmware performs the same reset before it
     * starts a download.
     */
    public void handleFirmwareUpdateComplete(){
        _firmwareUpdateViewModel.getIsCurrentFirmwareAvailable().postValue(null);
        _firmwareUpdateViewModel.getIsFirmwareUpToDate().postValue(null);
        _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(null);
        _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().postValue(null);
        _firmwareUpdateViewModel.getIsCameraConnectionInProgress().postValue(null);
        _firmwareUpdateViewModel.getIsCameraConnectionSuccessful().postValue(null);
        _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().postValue(null);
        _firmwareUpdateViewModel.getIsFirmwareInstallSuccessful().postValue(null);
    }

    /**
     * Stops calibration and monitoring on the camera, resets the firmware flags, then requests the
     * latest firmware with the flag set to true. Results come back through
     * onProgressDownloadingCameraFirmware, onCameraFirmwareDownloadComplete,
     * onLatestVersionAlreadyDownloaded or unableToGetOrDownload.
     */
    public boolean downloadFirmware(){
        Log.d(LOGGER_TAG, "downloadFirmware");
        boolean result = false;
        try
        {
            if(_currentCamera != null) {
                // Any calibration preview and trip monitoring are stopped before the download
                // begins.
                _currentCamera.stopCalibration();
                _currentCamera.stopMonitoring();
            }
            _firmwareUpdateViewModel.getIsCurrentFirmwareAvailable().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareUpToDate().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().postValue(null);
            _firmwareUpdateViewModel.getIsCameraConnectionInProgress().postValue(null);
            _firmwareUpdateViewModel.getIsCameraConnectionSuccessful().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().postValue(null);
            _firmwareUpdateViewModel.getIsFirmwareInstallSuccessful().postValue(null);
            // If no current version is known, no request is made and no download progress is
            // posted, but the method still returns true.
            if(TextUtils.isEmpty(getCurrentFirmwareVersion()) == false) {
                _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(true);
                Context context = GlobalState.getInstance().getContext();
                RideCamera.getLatestCameraFirmwareVersion(context, _currentFirmwareVersionNumber, true, this);
            }
            result = true;
        }
        catch(RuntimeException e)
        {
            Log.e(LOGGER_TAG, String.format("Error getting latest firmware version: [%s]", e.getMessage()));
        }
        return result;
    }

    /**
     * Handles RideCam only; for SmartCam, or before any connect, the call does nothing. It marks
     * an install as pending, registers _wifiReceiver on the application context for connectivity
     * and Wi-Fi state changes, and joins the camera's Wi-Fi network. installFirmware later
     * consumes the pending flag.
     */
    public void initiateFirmwareInstall() {
        Log.d(LOGGER_TAG, "initiateFirmwareInstall");
        if(_cameraType == CameraType.RIDE_CAM) {
            _isFirmwareUpdatePending = true;
            // The SSID is the prefix and the serial joined by an underscore; for example, prefix
            // CAM and serial 123 give CAM_123. The serial is used as stored, while getCameraParams
            // upper-cases the camera number.
            String ssid = String.format("%s_%s", CAMERA_WIFI_PREFIX, _currentCameraSerialNumber);
            _wifiReceiver = new WifiReceiver();

            // The connectivity action is given as a literal string, alongside the two WifiManager
            // actions.
            IntentFilter mIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

            GlobalState.getInstance().getContext().getApplicationContext().registerReceiver(_wifiReceiver, mIntentFilter);

            connectToWifi(ssid, GlobalState.getInstance().getAppSettings().getCameraWifiPassword());
        }

    }

    /**
     * Below Android Q, it adds a WifiConfiguration and switches the device to that network. From Q
     * on, it requests the network through a WifiNetworkSpecifier and
     * ConnectivityManager.requestNetwork.
     */
    private void connectToWifi(String CameraSSId, String password) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // WifiConfiguration expects the SSID and pre-shared key wrapped in double quotes when
            // they are plain text.
            wifiConfiguration.SSID = "\"" + CameraSSId + "\"";
            wifiConfiguration.preSharedKey = "\"" + password + "\"";

            WifiManager wifiManager = (WifiManager) GlobalState.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // addNetwork returns the id needed to enable the network. The device then disconnects,
            // enables that network with attemptConnect set to true, and reconnects onto the camera
            // network.
            int networkId = wifiManager.addNetwork(wifiConfiguration);
            //now to connect and enable the network
            wifiManager.disconnect();
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        } else {
            // Request the camera's Wi-Fi network through a network specifier.
            WifiNetworkSpecifier networkSpecifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsid(CameraSSId)
                            .setWpa2Passphrase(password)
                            .build();
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    GlobalState.getInstance().getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            // Asks for a Wi-Fi transport that matches the camera's SSID and WPA2 passphrase.
            NetworkRequest networkRequest =
                    new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .setNetworkSpecifier(networkSpecifier)
                            .build();


            ConnectivityManager.NetworkCallback networkCallback =
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(@NonNull Network network) {
                            super.onAvailable(network);
                        }

                        @Override
                        public void onUnavailable() {
                            super.onUnavailable();
                        }
                    };
            connectivityManager.requestNetwork(networkRequest, networkCallback);
        }
    }

    /**
     * Disconnects only when the current SSID contains the camera prefix. A phone that is already
     * on another network is left connected.
     */
    private void disconnectWifi() {
        WifiManager wifiManager = (WifiManager) GlobalState.getInstance().getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String connectedWifi = wifiInfo.getSSID();
        String cameraPrefix = GlobalState.getInstance().getAppSettings().getCameraWifiPrefix();
        if (connectedWifi.contains(cameraPrefix)) {
            wifiManager.disconnect();
        }
    }

    /**
     * Runs only after initiateFirmwareInstall has set the pending flag. It clears that flag and
     * sets in-progress before calling the library, so a second call does nothing. Results come
     * back through the InstallCameraFirmwareListener callbacks.
     */
    public boolean installFirmware(){
        boolean result = false;

        if(_isFirmwareUpdatePending == false) {
            return result;
        }

        Log.d(LOGGER_TAG, "installFirmware");

        _isFirmwareUpdatePending = false;
        _isFirmwareUpdateInProgress = true;

        // Uses the same SSID rule as initiateFirmwareInstall. The SSID is passed to the library
        // together with the latest version as the firmware to install.
        String ssid = String.format("%s_%s", CAMERA_WIFI_PREFIX, _currentCameraSerialNumber);
        try
        {
            _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().postValue(true);
            Context context = GlobalState.getInstance().getContext();

            RideCamera.upgradeCameraFirmware(context, ssid, _latestFirmwareVersionAvailable, this);

            result = true;
        }
        catch(RuntimeException e)
        {
            Log.e(LOGGER_TAG, String.format("Error initiating firmware install"));
        } finally {
            // The receiver is unregistered whether or not the call threw. The catch covers the
            // platform's exception for a receiver that is not registered.
            try {
                GlobalState.getInstance().getContext().getApplicationContext().unregisterReceiver(_wifiReceiver);
            } catch (Exception e) {
                Log.e(LOGGER_TAG, String.format("Error while unregister WifiReceiver "));
            }
        }

        return result;
    }

    //endregion

    //region Public Camera Capture Methods

    public boolean captureManualEvent(String manualEventName){
        // Requires a camera object, which is used without a null check. Success means the library
        // returned a positive timeout; zero or a negative value counts as failure.
        boolean result = false;
        // Only the event name comes from the caller. The other settings are fixed: severity 0,
        // side-by-side media, quality 5, EDVR off, no forced cloud push, and a driver
        // picture-in-picture.
        CaptureEventVideoRequest captureEventVideoRequest = new CaptureEventVideoRequest.Builder(manualEventName)
                .setSeverity(0)
                .setEventViolationConfig(EventViolationConfig.builder()
                        .setMediaType("sideBySide")
                        .setEnableForEDVR(false)
                        .setQuality(5)
                        .build())
                .setForcePushToCloud(false)
                .setPictureInPictureType("driver")
                .build();

        long eventTimeout = _currentCamera.captureEventVideo(captureEventVideoRequest);
        if(eventTimeout > 0) {
            result = true;
        }

        return result;
    }

    //endregion

    //endregion

    //region Library Tear Down Setup
    /**
     * Stops trip monitoring if a trip is running and disconnects the camera.
     *
     **/
    public void teardown (Context context){
        Log.d(context, LOGGER_TAG, "Teardown");

        if (_currentCamera != null && _currentCamera.inTripMode()) {
            _currentCamera.stopMonitoring();
        }
        disconnect(GlobalState.getInstance().getContext());
    }

    /**
     * Tears down and releases the CameraService singleton.
     *
     **/
    public static void dispose(Context context){
        // After dispose, the next getInstance builds a new service that reads AppSettings again
        // and has no view models until registerActivity runs.
        Log.d(context, LOGGER_TAG, "dispose");
        if(singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

    //endregion

    //region private methods

    //region Initialization methods
    private boolean Initialize(Context context){
        // The logger, endpoint and event listener are set before initialize; retention, transfer
        // mode and volume are set after it. A RuntimeException at any step makes the whole result
        // false, while the steps before it remain applied.
        Log.d(LOGGER_TAG, "Initializing Dalladex library");
        boolean result = false;
        try {

            // Registers this object as the library's log sink, and further down as its event
            // listener. The overridden callbacks below are driven by the library from then on.
            DriverMonitor.setLogger(this);

            // Endpoint 1 is used when the dev-portal setting is on, and 2 otherwise.
            int endPoint = GlobalState.getInstance().getAppSettings().getUseLMDevPortal() ? 1 : 2 ;

            DriverMonitor.setLMWebAPIEndpoint(GlobalState.getInstance().getContext(), endPoint);

            DriverMonitor.setEventListener(this);

            DriverMonitor.initialize(context, LM_AUTHENTICATION_KEY_ID, LM_AUTHENTICATION_KEY, 1,
                                    new LMNotificationProvider(8675100));

            // The expiry of captured data follows the media retention days from AppSettings.
            DriverMonitor.setExpiryForCapturedData(GlobalState.getInstance().getContext(), GlobalState.getInstance().getAppSettings().getMediaRetentionDays());

            DriverMonitor.setDataTransferMode(GlobalState.getInstance().getContext(), 2);
            SmartCamera.setVolume(context, 10);
            result = true;
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("Error initializing Dalladex library: %s", e.getMessage()));
            result = false;
        }

        Log.d(LOGGER_TAG, String.format("Dalladex library initialization result: [%s]",
                result == true ? "Success" : "Failure"));

            return result;
    }

    //endregion

    //region Trip Event Handlers
    private void handleTripEventDetected(Callback.TripEvent eventInfo, int severity,
                                         int ev_threshold, double latitude, double longitude, String relativePath) {

        // Maps the event to the app's event type, reports it as a diagnostic message and stores
        // it. ev_threshold is passed as the stored detected value, since saveTripEventToDatabase
        // takes the value before the severity.
        Enums.VideoEventType videoEventType = LMUtilities.eventTypeEnumFromEvent(eventInfo);

        String diagnosticMessage = String.format("Trip event detected - eventType:[%s], " +
                        "severity: [%d], detected value:[%d]", videoEventType.name(),
                severity, ev_threshold);

        Log.d(LOGGER_TAG, diagnosticMessage);
        _tripViewModel.setDiagnosticMessage(diagnosticMessage);
        saveTripEventToDatabase(eventInfo, videoEventType.value, ev_threshold, severity, latitude,
                longitude, relativePath);
    }

    private void handleSensorEventDetected(Callback.SensorDetectionEvent eventInfo) {

        // Sensor events carry their own severity and location. Their stored detected value is
        // always 0.
        Enums.VideoEventType videoEventType = LMUtilities.eventTypeEnumFromEvent(eventInfo);
        int severity = eventInfo.getSeverity();
        String diagnosticMessage = String.format("Sensor event detected - eventType: [%s] severity: [%d]",
                eventInfo.getType(), eventInfo.getSeverity());

        Log.d(LOGGER_TAG, diagnosticMessage);
        _tripViewModel.setDiagnosticMessage(diagnosticMessage);
        // The event must carry a location. Zero coordinates are later replaced by the device
        // location in saveTripEventToDatabase.
        LMLocation LMLocation  = eventInfo.getLocation();
        saveTripEventToDatabase(eventInfo, videoEventType.value, 0, severity, LMLocation.getLatitude(),
                LMLocation.getLongitude(), eventInfo.getFilename());

    }

    //endregion


    private void handleDebugEvent(int debugId) {
        // Only these three codes get extra handling. onDebugEvent has already posted every code as
        // a diagnostic message: -5008 posts a Wi-Fi-enable-failed event, -85 takes the
        // failed-to-connect path, and -5000 posts connection in progress.
        if (debugId == -5008) {
            _dashboardViewModel.getWifiEnableFailed().postValue(new ObservableEvent<>(true));
        } else if (debugId == -85) {
            handleFailedToConnectDashcam();
        } else if (debugId == -5000) {
            handleCameraConnectionInProgress();
        }

    }

    /**
     * Returns early during a firmware install, so the flags the install set on the firmware and
     * calibration screens are not switched back to a connecting state.
     */
    private void handleCameraConnectionInProgress() {
        if(_isFirmwareUpdateInProgress) {
            return;
        }
        _firmwareUpdateViewModel.getIsCameraConnectionInProgress().postValue(true);
        // Calibration in progress is posted true while connecting. handleCameraConnected posts it
        // false once the camera is up.
        _calibrationViewModel.getIsCalibrationInProgress().postValue(true);
    }

    /**
     * Acts only for RideCam with an existing camera object. It stops the preview, disconnects,
     * flips the stored frame orientation, reconnects with a fresh camera object and restarts the
     * preview on the given surface. The reconnect bypasses connect and its connected-flag check.
     */
    public void doOrientationChangeAndResumeLiveFeed(Context context, String cameraSerialNumber, SurfaceView surfaceView, LivePreviewCallback livePreviewCallback ) {
        if (_cameraType == CameraType.RIDE_CAM) {
            if(_currentCamera != null) {
                _currentCamera.stopCalibration();
                _currentCamera.disconnect();
                RideCamera.flipCameraFrameOrientation(context);
                _currentCamera = DriverMonitor.connectToRideCam(context, getCameraParams(cameraSerialNumber, 2));
                _currentCamera.startCalibration(surfaceView, livePreviewCallback);
            }
        }
    }

    /**
     * Posts the connected state, serial number and a cleared calibration failure to all four view
     * models. It then passes the firmware version to setCurrentFirmwareVersion, which runs the
     * outdated check. Nothing is posted during a firmware install.
     */
    private void handleCameraConnected(String serialNumber, String firmwareVersion) {

        if(_isFirmwareUpdateInProgress) {
            return;
        }
        _calibrationViewModel.getIsCalibrationInProgress().postValue(false);
        _calibrationViewModel.getIsCameraConnected().postValue(true);
        _calibrationViewModel.getCameraSerialNumber().postValue(serialNumber);
        _calibrationViewModel.getHasFailedCalibration().postValue(false);

        _tripViewModel.setCameraConnected(true);
        _tripViewModel.setCameraSerialNumber(serialNumber);

        _dashboardViewModel.getIsCameraConnected().postValue(true);

        _firmwareUpdateViewModel.getIsCameraConnectionSuccessful().postValue(true);
        _firmwareUpdateViewModel.getIsCameraConnectionInProgress().postValue(false);

        setCurrentFirmwareVersion(firmwareVersion);
    }

    /**
     * If a trip request id is stored, the failure is treated as a trip start to retry: monitoring
     * is stopped and a full start runs again, and a failed retry shows a notification on the
     * current activity. Without an id, every screen is told the camera is disconnected and
     * calibration failed.
     */
    private void handleFailedToConnectDashcam() {
        Log.d(LOGGER_TAG, "handleFailedToConnectDashcam");

        if( _tripId != null) {
            Log.d(LOGGER_TAG, "handleFailedToConnectDashcam detected a trip start in progress, so retry starting the trip");
            stopTripMonitoring(GlobalState.getInstance().getContext());
            if (!getInstance().doStartTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext())) {
                Log.e(LOGGER_TAG, "CameraService.handleFailedToConnectDashcam() cannot activate unit.");
                ((BaseActivity) GlobalState.getInstance().getActivityContext()).showNotification(R.string.dashboard_could_not_activate_unit);
            }

        } else {
            _calibrationViewModel.getIsCalibrationInProgress().postValue(false);
            _calibrationViewModel.getIsCameraConnected().postValue(false);
            _calibrationViewModel.getCameraSerialNumber().postValue(null);
            _calibrationViewModel.getHasFailedCalibration().postValue(true);
            _tripViewModel.setCameraConnected(false);
            _dashboardViewModel.getIsCameraConnected().postValue(false);
            _firmwareUpdateViewModel.getIsCameraConnectionInProgress().postValue(false);
            _firmwareUpdateViewModel.getIsCurrentFirmwareAvailable().postValue(false);

        }

        // Cleared in both branches. The next connected event sets it again.
        _currentCameraSerialNumber = null;

    }

    /**
     * Download results update only the firmware view model. The version fields do not change until
     * an install succeeds.
     */
    private void handleFirmwareDownloadSuccessful() {
        _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(false);
        _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().postValue(true);
    }

    private void handleFailedToDownloadFirmware() {
        _firmwareUpdateViewModel.getIsFirmwareDownloadInProgress().postValue(false);
        _firmwareUpdateViewModel.getIsFirmwareDownloadSuccessful().postValue(false);
    }

    /**
     * Treats the latest version as installed: copies it into the current version, posts it, and
     * clears the outdated flags on every screen. It then deletes the downloaded file for that
     * version, leaves the camera Wi-Fi and unregisters the receiver.
     */
    private void handleFirmwareInstallSuccessful() {
        Log.d(LOGGER_TAG, "handleFirmwareInstallSuccesful");
        _isFirmwareUpdateInProgress = false;
        _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().postValue(false);
        _firmwareUpdateViewModel.getIsFirmwareInstallSuccessful().postValue(true);
        _currentFirmwareVersionNumber = getLatestFirmwareVersion();

        _firmwareUpdateViewModel.getCurrentFirmwareVersion().postValue(_currentFirmwareVersionNumber);
        _dashboardViewModel.getIsFirmwareOutdated().postValue(false);
        _tripViewModel.setIsFirmwareOutdated(false);

        // Delete the version of the firmware from the download location.
        RideCamera.deleteFirmwareVersion(GlobalState.getInstance().getContext(), _currentFirmwareVersionNumber);

        // disconnectWifi acts only when the phone is still on an SSID that contains the camera
        // prefix.
        disconnectWifi();

        try {
            // The null check and the catch cover a receiver that was never registered or was
            // already removed by installFirmware's finally block.
            if (_wifiReceiver != null) {
                GlobalState.getInstance().getContext().getApplicationContext().unregisterReceiver(_wifiReceiver);
            }
        } catch (Exception e) {
            Log.e(LOGGER_TAG, String.format("Error while unregister WifiReceiver "));
        }
    }

    private void handleFailedToInstallFirmware() {
        _isFirmwareUpdateInProgress = false;
        _firmwareUpdateViewModel.getIsFirmwareInstallInProgress().postValue(false);
        _firmwareUpdateViewModel.getIsFirmwareInstallSuccessful().postValue(false);

        disconnectWifi();
    }

    /**
     * The exception is logged and rethrown, so the caller's catch sees the failure. The boolean is
     * returned only on success.
     */
    private boolean setFleetDetails(Context context, String fleetId, String unitId) {
        Log.d(LOGGER_TAG, String.format("Setting Fleet Details fleetId:[%s] unitId:[%s]}", fleetId, unitId));
        boolean result = false;
        try {
            DriverMonitor.setFleetDetails(context, fleetId, unitId);
            result = true;
        } catch (RuntimeException e) {
            Log.e(LOGGER_TAG, String.format("Error setting Dalladex fleet details: [%s]", e.getMessage()));
            result = false;
            throw e;
        }
        return result;
    }

    private int saveTripEventToDatabase(Callback.TripEvent eventInfo, int videoEventType,
                                        int detectedValue, int severity,
                                        double latitude, double longitude, String relativePath){
        // Returns the stored event id narrowed to int, or 0 when nothing was saved.
        Long id = 0L;
        DateTime utcEventTimestamp = new DateTime(eventInfo.getTimeStamp());

        // Fall back to the device location when the event carries no coordinates.
        if (latitude == 0 || longitude == 0) {
            // A zero in either coordinate triggers the fallback; for example, (0, 77.5) is
            // replaced as a whole. If no device location is available, the event's values are
            // stored unchanged.
            Location location = LocationHelper.getlocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        if( eventInfo instanceof Callback.TripEvent) {
            String videoMediaPath = "";
            Callback.TripEvent event = (Callback.TripEvent) eventInfo;

            // The path is resolved under the app's external "dalladex" files directory. A null
            // path is stored as an empty string.
            if(relativePath != null) {
                File videoMediaFile = new File(GlobalState.getInstance().getContext().getExternalFilesDir("dalladex"), relativePath);
                videoMediaPath = videoMediaFile.getAbsolutePath();
            }

            // The stored driver is the current user's employee code, so a current KmbUser is
            // required at save time.
            id = VideoEventService.getInstance().saveVideoEvent(
                    event.getTripId(), GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode,
                videoEventType, detectedValue, severity, latitude, longitude, videoMediaPath,
                        utcEventTimestamp);
        } else {
            Log.d(LOGGER_TAG, "saveTripEventToDatabase - Invalid event type received");
        }
        return id.intValue();
    }

    /**
     * The ADAS parameters come from getADASParameters and are null when no video settings are
     * loaded. Continuous updates are turned on, and the library is told not to use backend ADAS
     * parameters.
     */
    private TripStartParametersBuilder getTripStartParametersBuilder() {

        // DVR is only enabled for the SmartCam
        boolean enableDVR = false;
        TripStartParametersBuilder tripStartParametersBuilder;

        if (_cameraType == CameraType.SMART_CAM)
        {
            enableDVR = true;
        }

        tripStartParametersBuilder = new TripStartParametersBuilder()
                .setAdasParameters(getADASParameters())
                .setEnableDVR(enableDVR)
                .setContinuousUpdateFlag(true)
                 .setUseLMBackendADASParameters(false);

        return tripStartParametersBuilder;
    }

    /**
     * The library passes the devices it discovers to pickSmartCam and connects to the one
     * returned.
     */
    private SmartCamConnectParameters getSmartCameraParams() {

        return new SmartCamConnectParameters.Builder()
                .setPickDevice(devices -> pickSmartCam(devices))
                .build();
    }

    // Lets the user pick a SmartCam from a dialog on the main thread; blocks until a choice is made.
    private DeviceInfo pickSmartCam(List<DeviceInfo> devices) throws InterruptedException {
        // A single device is chosen without showing a dialog.
        if (devices.size() == 1) {
            return devices.get(0);
        }

        // The semaphore starts with no permits, so acquire below waits until a click or a cancel
        // releases one. The AtomicInteger carries the chosen index from the main thread back to
        // the waiting thread.
        final Semaphore semaphore = new Semaphore(0);
        AtomicInteger pickedIndex = new AtomicInteger(0);

        // Must not be called on the main thread. The dialog is posted there, and this thread
        // blocks until the dialog answers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the global context, and the window type set below lets it
                // appear as an overlay window.
                Context context = GlobalState.getInstance().getContext();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.smartcam_pick_title));

                String deviceNames[] = new String[devices.size()];

                for (int i = 0; i < devices.size(); i++) {
                    deviceNames[i] = devices.get(i).getDeviceName();
                }

                builder.setItems(deviceNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int index) {
                        pickedIndex.set(index);
                        semaphore.release();
                    }
                });

                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel stores -1, which fails the range check below and makes the
                        // method return null.
                        pickedIndex.set(-1);
                        semaphore.release();
                    }
                });

                AlertDialog dialog = builder.create();

                // From Android O on, TYPE_APPLICATION_OVERLAY is the window type for such
                // overlays, replacing TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                dialog.show();
            }
        });

        // acquire may throw InterruptedException, which the method declares and passes up to the
        // library's picker.
        semaphore.acquire();

        final int index = pickedIndex.get();
        // With three devices, index 2 returns the third device and -1 returns null. With an empty
        // list, no index passes and the result is null.
        if (index >= 0 && index < devices.size()) {
            return devices.get(index);
        } else {
            return null;
        }
    }


    /**
     * With no camera number, the bare prefix is used and addCameraSSID gets true. With a number,
     * the SSID is the prefix, an underscore and the number in upper case; for example, ab12 gives
     * prefix_AB12. All other Wi-Fi is disabled, and the mode and the configured timeout are passed
     * through.
     */
    private CameraParams getCameraParams(String cameraNumber, int connectionMode) {
        String key = CAMERA_WIFI_PREFIX;
        boolean isEmptyCameraNumber = TextUtils.isEmpty(cameraNumber) ? true : false;

        if (isEmptyCameraNumber)
        {
            key = CAMERA_WIFI_PREFIX;
        }
        else
        {
            key = String.format("%s_%s", CAMERA_WIFI_PREFIX, cameraNumber.toUpperCase());
        }

        CameraParamsBuilder builder = new CameraParamsBuilder();
        builder.addCameraSSID(key, isEmptyCameraNumber);
        builder.setDisableAllWifi(true);
        builder.setConnectionMode(connectionMode);
        builder.setTimeout(CAMERA_CONNECTION_TIMEOUT_SECONDS);
        return builder.build();
    }
    /**
     * Returns null when no video settings are loaded. Otherwise each event type is either disabled
     * or configured from its settings, with EDVR off throughout and each NoMediaFlag inverted into
     * the violation media flag. The upper speed limit violation is always disabled.
     */
    private ADASParameters getADASParameters() {
        VideoSettings videoSettings = GlobalState.getInstance().getVideoSettings();

        if (videoSettings == null) {
            return null;
        }

        Log.d(LOGGER_TAG, String.format("Configure ADAS Parameters for vehicle type: [%s]",
                videoSettings.vehicleType));

        ADASParameters.ADASParametersBuilder adasParametersBuilder = new ADASParameters.ADASParametersBuilder();
        // vehicleType must be set, since its value becomes the vehicle duty type.
        adasParametersBuilder.setVehicleDutyType(videoSettings.vehicleType.value);
        adasParametersBuilder.disableUpperSpeedLimitViolation();


        // Hard Brake Settings
        if (!videoSettings.enableHarshBrakeEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling hard braking detection"));
            adasParametersBuilder.disableHardBrakingDetection();
        } else {
            // Thresholds and sensitivities are boxed numbers converted with floatValue, so they
            // must be set whenever their event type is enabled.
            adasParametersBuilder.setHardBrakingViolationConfig(ViolationConfiguration.HardBraking.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.harshBrakeNoMediaFlag)
                    .setThreshold(videoSettings.harshBrakeThreshold.floatValue())
                    .setFutureDuration(videoSettings.harshBrakeEVFutureDuration)
                    .setPastDuration(videoSettings.harshBrakeEVPastDuration)
                    .setResolutionId(videoSettings.harshBrakeResolution)
                    .setQuality(videoSettings.harshBrakeVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Harsh Acceleration settings
        if (!videoSettings.enableHarshAccelEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling harsh acceleration detection"));
            adasParametersBuilder.disableHarshAccelerationDetection();
        } else {
            adasParametersBuilder.setHarshAccelerationViolationConfig(ViolationConfiguration.HarshAcceleration.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.harshAccelNoMediaFlag)
                    .setPastDuration(videoSettings.harshAccelEVPastDuration)
                    .setFutureDuration(videoSettings.harshAccelEVFutureDuration)
                    .setResolutionId(videoSettings.harshAccelResolution)
                    .setQuality(videoSettings.harshAccelVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Harsh Corner settings
        if (!videoSettings.enableHarshCornerEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling cornering detection"));
            adasParametersBuilder.disableCorneringDetection();
        } else {
            adasParametersBuilder.setCorneringViolationConfig(ViolationConfiguration.Cornering.builder()
                    .setEnabled(true)
                    .setThreshold(videoSettings.harshCornerThreshold.floatValue())
                    .setViolationMediaFlag(!videoSettings.harshCornerNoMediaFlag)
                    .setPastDuration(videoSettings.harshCornerEVPastDuration)
                    .setFutureDuration(videoSettings.harshCornerEVFutureDuration)
                    .setResolutionId(videoSettings.harshCornerResolution)
                    .setQuality(videoSettings.harshCornerVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Anomaly settings
        if (!videoSettings.enableAnomalyEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling anomaly detection"));
            adasParametersBuilder.disableAnomalyDetection();
        } else {
            adasParametersBuilder.setAnomalyViolationConfig(ViolationConfiguration.Anomaly.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.anomalyNoMediaFlag)
                    .setPastDuration(videoSettings.anomalyEVPastDuration)
                    .setFutureDuration(videoSettings.anomalyEVFutureDuration)
                    .setResolutionId(videoSettings.anomalyResolution)
                    .setQuality(videoSettings.anomalyVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Tailgating settings
        if (!videoSettings.enableTailgatingEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling tailgating detection"));
            adasParametersBuilder.disableTailGatingDetection();
        } else {
            adasParametersBuilder.setTailGatingViolationConfig(ViolationConfiguration.TailGating.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.tailgatingNoMediaFlag)
                    .setPastDuration(videoSettings.tailgatingEVPastDuration)
                    .setFutureDuration(videoSettings.tailgatingEVFutureDuration)
                    .setSensitivity(videoSettings.tailgatingSensitivity.floatValue())
                    .setQuality(videoSettings.tailgatingVideoQuality)
                    .setResolutionId(videoSettings.tailgatingResolution)
                    .setEnableForEDVR(false)
                    .setCaptureImageForTailGatingWarning(videoSettings.tailgatingWarningImageFlag)
                    .build()
            );
        }
        // Applied whether or not tailgating detection is enabled.
        adasParametersBuilder.setUsePreviousTGCalibration(videoSettings.tailgatingPreviousCalibFlag);

        // Stop Sign detection settings
        if (!videoSettings.enableStopSignEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling stop sign violation"));
            adasParametersBuilder.disableStopSignViolation();
        } else {
            // stopSignMinSpeed is passed as the allowed maximum speed at the stop.
            adasParametersBuilder.setStopSignViolationConfig(ViolationConfiguration.StopSign.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.stopSignNoMediaFlag)
                    .setAllowedMaximumSpeed(videoSettings.stopSignMinSpeed.floatValue())
                    .setFutureDuration(videoSettings.stopSignEVFutureDuration)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Speed Sign detection settings
        if (!videoSettings.enableSpeedSignEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling speeding violation"));
            adasParametersBuilder.disableSpeedingViolation();
        } else {
            // Whether an image is captured instead of a video comes from
            // speedSignViolationImageFlag, whatever the value of speedSignNoMediaFlag.
            boolean captureImageInsteadOfVideo = videoSettings.speedSignViolationImageFlag;
            if (!videoSettings.speedSignNoMediaFlag) {
                captureImageInsteadOfVideo = videoSettings.speedSignViolationImageFlag;
            }
            // The grace over the speed threshold is truncated to int; for example, 4.9 becomes 4.
            adasParametersBuilder.setSpeedingViolationConfig(ViolationConfiguration.Speeding.builder()
                    .setEnabled(true)
                    .setCaptureImageInsteadOfVideo(captureImageInsteadOfVideo)
                    .setSpeedAllowance(videoSettings.speedSignGraceOverSpeedThreshold.intValue())
                    .setFutureDuration(videoSettings.speedSignEVFutureDuration)
                    .setResolutionId(videoSettings.speedSignResolution)
                    .setQuality(videoSettings.speedSignVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        // Lane Departure and Drift settings
        if (!videoSettings.enableLaneDepartureEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling lane departure detection"));
            adasParametersBuilder.disableLaneDepartureDetection();
        } else {
            adasParametersBuilder.setLaneDepartureViolationConfig(ViolationConfiguration.LaneDeparture.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.laneDepartureNoMediaFlag)
                    .setFutureDuration(videoSettings.laneDepartureEVFutureDuration)
                    .setPastDuration(videoSettings.laneDepartureEVPastDuration)
                    .setQuality(videoSettings.laneDepartureVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        if (!videoSettings.enableLaneDriftEvents) {
            Log.d(LOGGER_TAG, String.format("Configure ADAS parameters - disabling lane drift detection"));
            adasParametersBuilder.disableLaneDriftDetection();
        } else {
            adasParametersBuilder.setLaneDriftViolationConfig(ViolationConfiguration.LaneDrift.builder()
                    .setEnabled(true)
                    .setViolationMediaFlag(!videoSettings.laneDriftNoMediaFlag)
                    .setFutureDuration(videoSettings.laneDriftEVFutureDuration)
                    .setResolutionId(videoSettings.laneDriftResolution)
                    .setQuality(videoSettings.laneDriftVideoQuality)
                    .setEnableForEDVR(false)
                    .build());
        }

        return adasParametersBuilder.build();
    }

    //endregion

    //endregion

    //region DallaDex ISDK implementations
    @Override
    public void pendingFilesToTransfer(int numberOfFilesRemaining){
        Log.d(LOGGER_TAG, String.format("Pending files to transfer: [%d]", numberOfFilesRemaining));
        // A count of zero or less starts nothing. Any remaining file starts a transfer through
        // DriverMonitor.
        if(numberOfFilesRemaining > 0){
            Log.d(LOGGER_TAG, String.format("Initiating data transfer"));
            DriverMonitor.initiateDataTransfer(GlobalState.getInstance().getContext());
        }
    }

    //region event handlers

    @Override
    public void onTripStarted(Callback.TripStartedEvent tripStartedEvent) {
        // Each override calls the base EventListener first, then adds the app's handling.
        super.onTripStarted(tripStartedEvent);

        Log.i(LOGGER_TAG, String.format("Trip [%s] started at [%s]",
                tripStartedEvent.getTripId(), tripStartedEvent.getTimeStamp()));

        // Records the trip start with the library's trip id and timestamp. It then clears the
        // initiation flag that the start method set.
        VideoTripService.getInstance().startTrip(
                tripStartedEvent.getTripId(),
                new DateTime(tripStartedEvent.getTimeStamp()));

        _tripViewModel.setTripId(tripStartedEvent.getTripId());
        _tripViewModel.setHasTripInitiationStarted(false);
        _dashboardViewModel.getHasTripBeenStarted().postValue(true);

    }

    @Override
    public void onTGCalibrationProgress(Callback.TGCalibrationProgressEvent tgCalibrationProgressEvent){
        super.onTGCalibrationProgress(tgCalibrationProgressEvent);
        Log.d(LOGGER_TAG, String.format("Tailgating calibration progress for TripId [%s] : [%d]",
                tgCalibrationProgressEvent.getTripId(), tgCalibrationProgressEvent.getProgress()));
    }

    @Override
    public void onTGCalibrationDone(Callback.TGCalibrationDoneEvent tgCalibrationDoneEvent){
        super.onTGCalibrationDone(tgCalibrationDoneEvent);
        Log.d(LOGGER_TAG, String.format("Tailgating calibration done for TripId [%s] at [%s]",
                tgCalibrationDoneEvent.getTripId(), tgCalibrationDoneEvent.getTimeStamp()));
    }

    @Override
    public void onLaneDrift(Callback.LaneDriftEvent laneDriftEvent){
        super.onLaneDrift(laneDriftEvent);
        // The counter is bumped first, then the event is stored. Lane events pass 0 for both
        // severity and detected value.
        _tripViewModel.incrementLaneDriftEventCount();
        handleTripEventDetected(laneDriftEvent, 0, 0, laneDriftEvent.getLocation().getLatitude(),
                laneDriftEvent.getLocation().getLongitude(), laneDriftEvent.getFilename());
    }

    @Override
    public void onLaneDeparture(Callback.LaneDepartureEvent laneDepartureEvent){
        super.onLaneDeparture(laneDepartureEvent);
        _tripViewModel.incrementLaneDepartureEventCount();
        handleTripEventDetected(laneDepartureEvent, 0, 0, laneDepartureEvent.getLocation().getLatitude(),
                laneDepartureEvent.getLocation().getLongitude(), laneDepartureEvent.getFilename());
    }

    @Override
    public void onTailGatingWarning(Callback.TailGatingWarningEvent tailGatingWarningEvent){
        // Tailgating warnings are counted but not stored as video events.
        super.onTailGatingWarning(tailGatingWarningEvent);
        _tripViewModel.incrementTailgatingWarningEventCount();
    }

    @Override
    public void onTailGatingDetected(Callback.TailGatingDetectedEvent tailGatingDetectedEvent){
        super.onTailGatingDetected(tailGatingDetectedEvent);
        _tripViewModel.incrementTailgatingEventCount();
        // The library's severity is cast to int before it is stored.
        handleTripEventDetected(tailGatingDetectedEvent, (int) tailGatingDetectedEvent.getSeverity(), 0,
                tailGatingDetectedEvent.getLocation().getLatitude(), tailGatingDetectedEvent.getLocation().getLongitude(),
                tailGatingDetectedEvent.getFilename());
    }

    @Override
    public void onStopSignDetected(Callback.StopSignDetectedEvent stopSignDetectedEvent){
        // Sign detection without a violation gets no handling beyond the base class.
        super.onStopSignDetected(stopSignDetectedEvent);
    }

    @Override
    public void onStopSignViolated(Callback.StopSignViolatedEvent stopSignViolatedEvent){
        super.onStopSignViolated(stopSignViolatedEvent);
        _tripViewModel.incrementStopSignViolationEventCount();
        // The lowest speed at the stop is stored in the severity slot, with 0 as the detected
        // value.
        handleTripEventDetected(stopSignViolatedEvent, stopSignViolatedEvent.getLowestSpeed(), 0,
                stopSignViolatedEvent.getLocation().getLatitude(), stopSignViolatedEvent.getLocation().getLongitude(),
                stopSignViolatedEvent.getFilename());
    }

    @Override
    public void onSpeedSignDetected(Callback.SpeedSignDetectedEvent speedSignDetectedEvent){
        super.onSpeedSignDetected(speedSignDetectedEvent);
    }

    @Override
    public void onSpeedSignViolated(Callback.SpeedSignViolatedEvent speedSignViolatedEvent){
        super.onSpeedSignViolated(speedSignViolatedEvent);
        _tripViewModel.incrementPostedSpeedLimitExceededEventCount();
        // The exceeded speed goes into the severity slot and the speed limit into the detected
        // value. For example, 12 over a limit of 50 stores severity 12 and value 50.
        handleTripEventDetected(speedSignViolatedEvent, speedSignViolatedEvent.getExceededSpeed(), speedSignViolatedEvent.getSpeedLimit(),
                speedSignViolatedEvent.getLocation().getLatitude(), speedSignViolatedEvent.getLocation().getLongitude(),
                speedSignViolatedEvent.getFilename());
    }

    @Override
    public void onCorneringDetected(Callback.SensorDetectionEvent corneringEvent){
        // The four sensor handlers differ only in which counter they bump; harsh braking
        // increments the harsh-driving counter.
        super.onCorneringDetected(corneringEvent);
        _tripViewModel.incrementHarshCorneringEventCount();
        handleSensorEventDetected(corneringEvent);
    }

    @Override
    public void onHarshBrakingDetected(Callback.SensorDetectionEvent harshBrakingEvent){
        super.onHarshBrakingDetected(harshBrakingEvent);
        _tripViewModel.incrementHarshDrivingEventCount();
        handleSensorEventDetected(harshBrakingEvent);
    }

    @Override
    public void onHarshAccelerationDetected(Callback.SensorDetectionEvent harshAccelerationEvent){
        super.onHarshAccelerationDetected(harshAccelerationEvent);
        _tripViewModel.incrementHarshAccelerationEventCount();
        handleSensorEventDetected(harshAccelerationEvent);
    }

    @Override
    public void onAnomalyDetected(Callback.SensorDetectionEvent anomalyDetectionEvent){
        super.onAnomalyDetected(anomalyDetectionEvent);
        _tripViewModel.incrementAnomalyEventCount();
        handleSensorEventDetected(anomalyDetectionEvent);
    }

    @Override
    public void onExternalVideoCaptureStarted(Callback.ExternalVideoCaptureStartedEvent eventInfo){
        // A manual capture is counted and stored like a detected trip event, with zero severity
        // and value.
        super.onExternalVideoCaptureStarted(eventInfo);
        Log.d(LOGGER_TAG, "Manual video capture started");

        String diagnosticMessage = "Manual video capture started";
        _tripViewModel.setDiagnosticMessage(diagnosticMessage);

        _tripViewModel.incrementManuallyRecordedEventCount();

        handleTripEventDetected(eventInfo, 0, 0,
                eventInfo.getLocation().getLatitude(),
                eventInfo.getLocation().getLongitude(),
                eventInfo.getFilename());

    }

    @Override
    public void onExternalImageRequestDone(Callback.ExternalImageRequestDoneEvent externalImageRequestDoneEvent){
        super.onExternalImageRequestDone(externalImageRequestDoneEvent);
        Log.d(LOGGER_TAG, "Manual image capture complete");
    }

    @Override
    public void onSpeedLimitCrossed(Callback.SpeedLimitCrossedEvent speedLimitCrossedEvent){
        super.onSpeedLimitCrossed(speedLimitCrossedEvent);
    }

    @Override
    public void onEventLimitExceeded(Callback.EventLimitExceededEvent eventLimitExceededEvent){
        // Reaching the event limit restarts monitoring through stopAndResumeTripMonitoring.
        super.onEventLimitExceeded(eventLimitExceededEvent);
        Log.d(LOGGER_TAG, "Event limit exceeded; Stopping current trip and starting new trip");
        stopAndResumeTripMonitoring(GlobalState.getInstance().getContext());
    }

    @Override
    public void onStoppingDVR(Callback.StoppingDVREvent stoppingDVREvent){
        super.onStoppingDVR(stoppingDVREvent);
    }

    @Override
    public void onTripEnded(Callback.TripEndedEvent tripEndedEvent){
        super.onTripEnded(tripEndedEvent);

        // Disconnects only when the stop came from doStopTripMonitoringAndPostEventNotifications.
        // A trip ended by stopAndResumeTripMonitoring keeps the camera connected.
        if(_needToDisconnectCamera) {
            disconnect(GlobalState.getInstance().getContext());
            _needToDisconnectCamera =  false;
        }
        Log.d(LOGGER_TAG, String.format("Trip [%s] ended at [%s]",
                tripEndedEvent.getTripId(), tripEndedEvent.getTimeStamp()));

        VideoTripService.getInstance().endTrip(
                tripEndedEvent.getTripId(),
                new DateTime(tripEndedEvent.getTimeStamp()));

        _tripViewModel.setTripId(null);
        _dashboardViewModel.getHasTripBeenStarted().postValue(false);
        // After the end is recorded, the dashboard's filter end date moves, and the library is
        // asked for pending files to upload.
        _dashboardViewModel.updateFilterEndDateOnTripStop();
        DriverMonitor.pendingFilesToTransfer(GlobalState.getInstance().getContext(), this);
    }

    @Override
    public void onTripSaved(Callback.TripSavedEvent tripSavedEvent){
        super.onTripSaved(tripSavedEvent);
        Log.d(LOGGER_TAG, String.format("Successfully saved trip [%s] to LM cloud", tripSavedEvent.getTripId()));

    }

    @Override
    public void onTripSavingFailed(Callback.TripSaveFailedEvent tripSaveFailedEvent){
        super.onTripSavingFailed(tripSaveFailedEvent);
        Log.d(LOGGER_TAG, String.format("Saving trip [%s] to LM cloud failed", tripSaveFailedEvent.getTripId()));
    }

    @Override
    public void onFileUploadFailed(Callback.FileUploadFailedEvent fileUploadFailedEvent){
        super.onFileUploadFailed(fileUploadFailedEvent);
        Log.d(LOGGER_TAG, String.format("File upload to LM cloud failed [%s]", fileUploadFailedEvent.getFilename()));
    }

    @Override
    public void onCameraConnected(Callback.CameraConnectedEvent cameraConnectedEvent){
        super.onCameraConnected(cameraConnectedEvent);
        Log.d(LOGGER_TAG, "onCameraConnected");
        // Serial and firmware are stored before proceedToCameraConnected, so handleCameraConnected
        // posts these new values.
        _currentCameraSerialNumber = cameraConnectedEvent.getSerialNum();
        _currentFirmwareVersionNumber = cameraConnectedEvent.getCameraFirmwareVersion();

        proceedToCameraConnected();
    }

    @Override
    public void onSmartCamConnected(Callback.SmartCamConnectedEvent event) {
        super.onSmartCamConnected(event);
        Log.d(LOGGER_TAG, "onSmartCamConnected");
        // For a SmartCam, the event id is stored as the serial number.
        _currentCameraSerialNumber = event.getId();
        _currentFirmwareVersionNumber = event.getVersion();
        proceedToCameraConnected();
    }

    @Override
    public void onSmartCamCurrentStatusChanged(Callback.SmartCamCurrentStatusChangedEvent event){
        super.onSmartCamCurrentStatusChanged(event);
        Log.d(LOGGER_TAG, "onSmartCamCurrentStatusChanged");
    }

    @Override
    public void onSmartCamLteConnectivityChangedEvent(Callback.SmartCamLteConnectivityChangedEvent event){
        super.onSmartCamLteConnectivityChangedEvent(event);
        Log.d(LOGGER_TAG, "onSmartCamLteConnectivityChangedEvent");
    }

    /**
     * Shared by both camera types and by connect when a connection already exists. The flag set
     * here makes later connect calls skip reconnecting.
     */
    private void proceedToCameraConnected() {
        _isCameraConnected = true;
        handleCameraConnected(_currentCameraSerialNumber, _currentFirmwareVersionNumber);
    }

    @Override
    public void onCameraConnectionLost(Callback.CameraConnectionLostEvent cameraConnectionLostEvent){
        super.onCameraConnectionLost(cameraConnectionLostEvent);
        Log.d(LOGGER_TAG, "onCameraConnectionLost");
        handleCameraConnectionLost();
    }

    @Override
    public void onSmartCamConnectionLost(Callback.SmartCamConnectionLostEvent event){
        super.onSmartCamConnectionLost(event);
        Log.d(LOGGER_TAG, "onSmartCamConnectionLost");
        handleCameraConnectionLost();
    }

    /**
     * A lost connection only updates the flags. Unlike a closed connection, it never restarts a
     * trip.
     */
    private void handleCameraConnectionLost() {
        _isCameraConnected = false;
        _tripViewModel.setCameraConnected(false);
        _dashboardViewModel.getIsCameraConnected().postValue(false);
        _calibrationViewModel.getIsCameraConnected().postValue(false);
    }

    @Override
    public void onCameraConnectionClosed(Callback.CameraConnectionClosedEvent cameraConnectionClosedEvent){
        super.onCameraConnectionClosed(cameraConnectionClosedEvent);
        Log.d(LOGGER_TAG, "onCameraConnectionClosed");
        handleCameraConnectionClosed();
    }

    @Override
    public void onSmartCamConnectionClosed(Callback.SmartCamConnectionClosedEvent event) {
        super.onSmartCamConnectionClosed(event);
        Log.d(LOGGER_TAG, "onSmartCamConnectionClosed");
        handleCameraConnectionClosed();
    }

    /**
     * If a trip restart is needed and it fails, the method returns early. _isStartTripNeeded then
     * stays true until a trip start succeeds, and the connected flags are not updated. After a
     * successful restart, the flag is cleared and the connected state is still posted as false.
     */
    private void handleCameraConnectionClosed() {
        _isCameraConnected = false;

        if (_isStartTripNeeded
                && !getInstance().doStartTripMonitoringAndPostEventNotifications(GlobalState.getInstance().getContext())) {
            Log.e(LOGGER_TAG, "CameraService.handleCameraConnectionClosed() cannot activate unit.");
            ((BaseActivity) GlobalState.getInstance().getActivityContext()).showNotification(R.string.dashboard_could_not_activate_unit);
            return;
        }
        _isStartTripNeeded = false;

        _tripViewModel.setCameraConnected(false);
        _dashboardViewModel.getIsCameraConnected().postValue(false);
        _calibrationViewModel.getIsCameraConnected().postValue(false);
    }

    /**
     * Lets other code set the connected flag that connect checks, without posting anything to the
     * view models.
     */
    public void SetCameraConnected(boolean connected){
        _isCameraConnected = connected;
    }

    @Override
    public void onMp4Generated(Callback.Mp4GeneratedEvent mp4GeneratedEvent) {
        super.onMp4Generated(mp4GeneratedEvent);
        Log.d(LOGGER_TAG, String.format("onMp4Generated: [%s]", mp4GeneratedEvent.getFileName()));
    }

    @Override
    public void onMp4GenerationFailed(Callback.Mp4GeneratedFailedEvent mp4GeneratedFailedEvent) {
        super.onMp4GenerationFailed(mp4GeneratedFailedEvent);
        Log.d(LOGGER_TAG, String.format("onMp4GenerationFailed: [%s]", mp4GeneratedFailedEvent.getFileName()));
    }

    @Override
    public void onCameraMode(Callback.CameraModeEvent cameraModeEvent) {
        super.onCameraMode(cameraModeEvent);
        Log.d(LOGGER_TAG, String.format("onCameraMode: [%s]", cameraModeEvent.getMode()));
    }

    @Override
    public void onDebugEvent(int debugEventCode){
        super.onDebugEvent(debugEventCode);
        // Every debug code is decoded, logged and posted as a diagnostic to three view models
        // before handleDebugEvent reacts to the codes it handles.
        String diagnosticMessage = LMUtilities.decodeDebugEventIntoMessage(debugEventCode);
        Log.d(LOGGER_TAG, String.format("Debug Event received: [%s: %s] ", debugEventCode, diagnosticMessage));
        _tripViewModel.setDiagnosticMessage(diagnosticMessage);
        _calibrationViewModel.getDiagnosticMessage().postValue(diagnosticMessage);
        _firmwareUpdateViewModel.getDiagnosticMessage().postValue(diagnosticMessage);
        handleDebugEvent(debugEventCode);
    }

    //endregion

    //endregion

    //region DallaDex ISDK Firmware Upgrade
    @Override
    public void onLatestCameraFirmwareFetched(CameraFirmware firmware) {
        Log.d(LOGGER_TAG, "onLatestCameraFirmwareFetched");
        // Completes the lookup started by setCurrentFirmwareVersion. Storing the latest version
        // triggers the outdated comparison.
        setLatestFirmwareVersion(firmware.getSwVersion());
    }

    @Override
    public void onCurrentVersionIsLatest(CameraFirmware currentFirmware) {
        Log.d(LOGGER_TAG, "onCurrentVerionIsLatest");
        // Only the firmware screen is updated. The trip and dashboard outdated flags are not
        // changed here.
        _firmwareUpdateViewModel.getIsFirmwareUpToDate().postValue(true);
    }

    @Override
    public void unableToGetOrDownload(int errorCode){
        // Any error code is treated as a failed download.
        Log.d(LOGGER_TAG, String.format("Unable to get or download: [%s]", errorCode));
        handleFailedToDownloadFirmware();
    }

    @Override
    public void onLatestVersionAlreadyDownloaded(CameraFirmware firmware) {
        Log.d(LOGGER_TAG, "onLatestVersionAlreadyDownloaded");
        handleFirmwareDownloadSuccessful();
    }

    @Override
    public void onProgressDownloadingCameraFirmware(int i, CameraFirmware firmware) {
        // Download and install progress share one progress value in the firmware view model.
        _firmwareUpdateViewModel.getProgressStatus().postValue(i);
    }

    @Override
    public void onCameraFirmwareDownloadComplete(CameraFirmware firmware) {
        handleFirmwareDownloadSuccessful();
    }
    //endregion

    //region RideCamera Firmware Install
    @Override
    public void onFirmwareFileNotFound() {
        Log.d(LOGGER_TAG, "InstallCameraFirmwareListener - onFirmwareFileNotFound");
        // Also drops the pending flag, so installFirmware does nothing until
        // initiateFirmwareInstall runs again.
        _isFirmwareUpdatePending = false;
        handleFailedToInstallFirmware();
    }

    @Override
    public void onInstallFailed(){
        Log.d(LOGGER_TAG, "InstallCameraFirmwareListener - onInstallFailed");
        handleFailedToInstallFirmware();
    }

    @Override
    public void onInvalidFirmwareFile(){
        Log.d(LOGGER_TAG, "InstallCameraFirmwareListener - onInvalidFirmwareFile");
        handleFailedToInstallFirmware();
    }

    @Override
    public void onAlreadyInstalled(){
        Log.d(LOGGER_TAG, "InstallCameraFirmwareListener - onAlreadyInstalled");
        // Firmware that is already installed is reported to the screens as a failed install.
        handleFailedToInstallFirmware();

    }

    @Override
    public void onInstallSuccess(){
        Log.d(LOGGER_TAG, "InstallCameraFirmwareListener - onInstallSuccess");
        handleFirmwareInstallSuccessful();
    }

    @Override
    public void onInstallProgress(int percent){
        Log.d(LOGGER_TAG, String.format("InstallCameraFirmwareListener - onInstallProgress: %s", percent));
        _firmwareUpdateViewModel.getProgressStatus().postValue(percent);
    }

    //endregion

    //region Logger Functions

    @Override
    public void i(String info){
        // Library log lines go to the app log under this class's tag, with info and error kept at
        // their own levels.
        Log.i(LOGGER_TAG, String.format("Info from LM SDK: [%s]", info));
    }

    @Override
    public void e(String errorInfo){
        Log.e(LOGGER_TAG, String.format("Error from LM SDK: [%s]", errorInfo));
    }

    //endregion

    public void EnableBenchTestMode(boolean enable){
        // Starting the timer begins synthetic GPS positions every second, and cancel stops them.
        // The coordinates keep their last values for the next start.
        if (enable ) {
            countDownTimer.start();
        } else {
            countDownTimer.cancel();
        }
    }

    /**
     * Chosen in connect from the smart-camera preference. It decides which connect call is made,
     * whether DVR is enabled at trip start, and whether firmware install and the orientation flip
     * apply.
     */
    public enum CameraType {
        RIDE_CAM,
        SMART_CAM
    }

}
