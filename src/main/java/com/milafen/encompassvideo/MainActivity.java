/*
 * Drives the main dashboard. It first gates use behind a license agreement, a location
 * explanation, runtime permissions, and location and battery settings. It then registers the
 * singleton services and shows the driver's video-event summary for a date range.
 * DashboardViewModel LiveData feeds the labels and dialogs, while GlobalState holds the
 * operational mode, selected unit and current user shared with the services. WorkManager unique
 * jobs run a one-time application data sync that waits for network, and a periodic sync started
 * after login or after that first sync. Dialog fragments report back through listener callbacks,
 * and onSaveInstanceState writes the keys that onCreate reads back after recreation.
 */
package com.milafen.encompassvideo;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Configuration.PendoAttributeManager;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.VideoEventEmployeeDateRangeFilter;
import com.milafen.encompassvideo.Interfaces.DatePickerListener;
import com.milafen.encompassvideo.Interfaces.VideoEventsSummaryProvider;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Models.LoginResult;
import com.milafen.encompassvideo.Services.CameraService;
import com.milafen.encompassvideo.Services.DiagnosticsService;
import com.milafen.encompassvideo.Services.DistributionService;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.UserDataSyncService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.FileUtility;
import com.milafen.encompassvideo.Utility.JsonUtilities;
import com.milafen.encompassvideo.Utility.KMBHelper;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;
import com.milafen.encompassvideo.Utility.ObservableEvent;
import com.milafen.encompassvideo.ViewModel.DashboardViewModel;
import com.milafen.encompassvideo.ViewModel.DashboardViewModelFactory;
import com.milafen.encompassvideo.ViewModel.VideoEventsSummaryViewModel;
import com.milafen.encompassvideo.Workers.ApplicationDataSyncWorker;
import com.milafen.encompassvideo.Workers.PeriodicDataSyncWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MainActivity extends BaseActivity implements UnitSelectionFragment.UnitSelectionDismissListener, CalibrationFragment.CalibrationDismissListener,
        CancelAcceptDialogFragment.OnDialogActionClickedListener, VideoEventsSummaryFragment.EventTypeSelectedListener, VideoEventsSummaryProvider, DatePickerListener, CameraTypeSelectionFragment.CameraTypeSelectionDismissListener {

    /**
     * Prefix passed to every Log call in this class.
     */
    private final String LOGGER_TAG = "[MainActivity]";
    /**
     * Fragment tag for the license dialog; shouldShowEula looks it up so a dialog already on
     * screen is not stacked with a second one.
     */
    private final String EULA_DIALOG_TAG = "EULA_DIALOG_TAG";
    /**
     * Request code used when sending the user to location or battery settings; onActivityResult
     * reruns handleOnCreateAndStartup for it, so the checks are repeated after the user returns.
     */
    private final int SETTINGS_ACTIIVITY_REQUEST_CODE = 100;

    /**
     * Main-thread Handler that repeats requestKmbUserInfo. A non-null value means the loop is
     * running, which registerKmbPeriodicRequestHandler uses to avoid starting a second loop;
     * onDestroy clears it.
     */
    private Handler _kmbUserInfoRequestHandler;

    /**
     * Static, so both intervals are read from GlobalState's settings once, when the class is first
     * loaded; later changes to those settings are not seen in this process. This one is the linear
     * backoff delay for the one-time sync.
     */
    private static final int dataSyncRetryInterval = GlobalState.getInstance().getAppSettings().getApplicationDataSyncIntervalMinutes();
    /**
     * Repeat interval in minutes for the periodic sync work.
     */
    private static final int periodicDataSyncIntervalMinutes = GlobalState.getInstance().getAppSettings().getPeriodicDataSyncIntervalMinutes();

    /**
     * Shared date format for the range labels: onDatePicked writes with it, and validateDateRange
     * and applyDateFilter parse the label text back with it, so label text in any other shape
     * fails to parse.
     */
    private DateTimeFormatter _formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
    /**
     * Set while the calibration-required dialog is up; saved in onSaveInstanceState so onCreate
     * can show the dialog again after recreation.
     */
    private boolean _displayingCalibrationNotification = false;
    /**
     * Not saved in the bundle, so the location explanation is shown at most once per activity
     * instance.
     */
    private boolean _displayLocationEducateDialog = true;
    /**
     * The one dialog opened through showDialog; showDialog refuses to open another while this is
     * set, and the login-state observer and onDestroy dismiss and clear it.
     */
    private Dialog _dialogBeingShown;
    private DashboardViewModel _dashboardViewModel;

    // view binding elements
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.lblUsername)
    TextView lblUsername;
    @BindView(R.id.btnChangeUnit)
    Button btnChangeUnit;
    @BindView(R.id.btnFirmwareLink)
    LinearLayout btnFirmwareLink;
    @BindView(R.id.fabStartTrip)
    FloatingActionButton fabStartTrip;
    @BindView(R.id.pnlUninitialized)
    ConstraintLayout pnlUninitialized;
    @BindView(R.id.lblDateRangeStart)
    TextView lblDateRangeStart;
    @BindView(R.id.lblDateRangeEnd)
    TextView lblDateRangeEnd;
    @BindView(R.id.lblUnit)
    TextView lblUnit;
    @BindView(R.id.pnlDashboardContent)
    ConstraintLayout pnlDashboardContent;
    @BindView(R.id.navView)
    NavigationView navigationView;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String instanceStateExistsMessage = String.format("onCreate called; savedInstanceState = null? : [%b]", savedInstanceState == null);
        Log.d(LOGGER_TAG, instanceStateExistsMessage);

        setContentView(R.layout.activity_main);

        // bind the view components
        ButterKnife.bind(this);

        Toolbar toolbar = this.toolbar;
        toolbar.setTitle(R.string.title_activity_main);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // The menu icon replaces the up arrow; onOptionsItemSelected answers android.R.id.home by
        // opening the drawer.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);



        // Prunes drawer items by operational mode and debug setting before any item can be
        // selected.
        toggleMenuItems();

        // When a list item is selected...
        navigationView.setNavigationItemSelectedListener(
                item -> {
                    // When the user selects an item, it is considered an action and should be handled.
                    // The drawer shouldn't remain open because they chose to perform an action.
                    drawerLayout.closeDrawers();

                    // Each branch opens a dialog, starts a task or ends the app; the show methods
                    // check their fragment tag first, so repeated taps do not stack copies.
                    switch (item.getItemId()) {
                        case R.id.menu_action_select_unit:
                            showUnitSelection();
                            break;
                        // Logout here finishes the activity and removes its task rather than
                        // signing out through a service.
                        case R.id.menu_action_logout:
                            finishActivityAndTask();
                            break;
                        case R.id.menu_action_check_for_updates:
                            checkUpdates();
                            break;
                        case R.id.menu_action_contact_us:
                            showContactUs();
                            break;
                        case R.id.menu_action_change_password:
                            showChangePassword();
                            break;
                        case R.id.menu_action_upload_diagnostics:
                            uploadDiagnostics();
                            break;
                        case R.id.menu_action_sync_data:
                            performSyncData();
                            break;
                        case R.id.menu_action_calibrate:
                            showCalibrationDialog();
                            break;
                        case R.id.menu_action_upgrade_firmware:
                            showFirmwareUpdate();
                            break;
                        case R.id.menu_action_select_camera_type:
                            showCameraSelection();
                            break;
                        // Selecting this item only wires the switch inside its action view; the
                        // camera's bench-test mode changes when the switch itself is toggled.
                        // Setting the listener again on a later selection replaces the previous
                        // one.
                        case R.id.menu_action_bench_test:
                            Switch switchBench = (Switch) navigationView.getMenu().findItem(R.id.menu_action_bench_test)
                                    .getActionView().findViewById(R.id.bench_switch);

                            switchBench.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    CameraService.getInstance().EnableBenchTestMode(b);
                                }
                            });

                            break;
                        default:
                            break;
                    }
                    // Return true to display the item as the selected item
                    return true;
                });


        // Checking and triggering the bench-test item sends it through the listener above, which
        // attaches the switch handler without the user opening the drawer. If toggleMenuItems
        // removed the item, there is nothing to trigger.
        navigationView.setCheckedItem(R.id.menu_action_bench_test);
        navigationView.getMenu().performIdentifierAction(R.id.menu_action_bench_test, 0);


        // The view model is scoped to this activity, so the same instance survives rotation, while
        // the observers below are tied to this lifecycle and are added again on each onCreate.
        _dashboardViewModel = ViewModelProviders.of((MainActivity) this, DashboardViewModelFactory.getInstance(this.getApplication())).get(DashboardViewModel.class);
        _dashboardViewModel.getApplicationDataDownloadFailed().observe(this, this::onApplicationDataDownloadFailedChanged);
        _dashboardViewModel.getWifiEnableFailed().observe(this, this::onWifiEnableFailedChanged);
        _dashboardViewModel.getCurrentUnitCode().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                MainActivity.this.loadUnitCode(s);
            }
        });
        // The date labels mirror the view model's range values; their text is what
        // validateDateRange and applyDateFilter later parse.
        _dashboardViewModel.getCurrentUserFullName().observe(this, this::loadUserFullName);
        _dashboardViewModel.getDateRangeStart().observe(this, d -> this.lblDateRangeStart.setText(d.toString()));
        _dashboardViewModel.getDateRangeEnd().observe(this, d -> this.lblDateRangeEnd.setText(d.toString()));
        // The handlers for trip, login, logout, login state, firmware and camera values filter out
        // null or already-handled values themselves.
        _dashboardViewModel.getHasTripBeenStarted().observe(this, this::onTripStateChanged);
        _dashboardViewModel.getUserLogoutEvent().observe(this, this::onUserLogoutEvent);
        _dashboardViewModel.getUserLoginEvent().observe(this, this::onUserLoginEvent);
        _dashboardViewModel.getIsKMBUserLoggedIn().observe(this, this::onKmbUserLoginStateChanged);
        _dashboardViewModel.getIsFirmwareOutdated().observe(this, this::onFirmwareUpdateVisibilityChanged);
        _dashboardViewModel.getIsCameraConnected().observe(this, this::onCameraConnectedChange);

        // Watches the unique one-time sync queued by
        // initializeAndQueueApplicationDataSyncWorkRequest. The pending flag in GlobalState gates
        // it, so finished work left from earlier runs is ignored unless a sync was actually
        // queued. Clearing the flag on success stops a second reaction to the same result.
        WorkManager workManager = WorkManager.getInstance(this);
        LiveData<List<WorkInfo>> applicationSyncWorkLiveData = workManager.getWorkInfosForUniqueWorkLiveData("SYNC_APP_DATA");
        applicationSyncWorkLiveData.observe(this, workInfoList -> {
            if (workInfoList != null && !workInfoList.isEmpty() && GlobalState.getInstance().getApplicationDataSyncPending()) {
                WorkInfo wi = workInfoList.get(0);
                // Only a successful finish is handled; failed or cancelled work leaves the pending
                // flag set.
                if (wi.getState().isFinished()) {
                    if (wi.getState() == WorkInfo.State.SUCCEEDED) {
                        String msg = String.format("Observer notified of successful application data sync for work id:%s", wi.getId().toString());
                        Log.d(LOGGER_TAG, msg);
                        GlobalState.getInstance().setApplicationDataSyncPending(false);
                        boolean hasUser = GlobalState.getInstance().getCurrentKmbUser() != null;
                        // The worker reports through its output data whether application data now
                        // exists. The dashboard opens only if that is true and a user is known; it
                        // then asks for a unit and starts the periodic sync.
                        boolean hasApplicationData = wi.getOutputData().getBoolean("APPLICATION_SYNC_HAS_APPLICATION_DATA", false);
                        if (hasApplicationData && hasUser) {
                            applyDateFilter();
                            toggleDashboardContent(true);
                            this.showUnitSelection();
                            this.initializeAndQueuePeriodicDataSyncWorkRequest();
                        }
                    }
                }
            }
        });


        // A null bundle means a fresh launch, so the full startup sequence runs. Otherwise the
        // activity is being recreated, and state is read from the keys written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            this.handleOnCreateAndStartup();
        } else {
            // GlobalState's instance id is saved with the bundle. If the current singleton no
            // longer recognizes it, the in-memory state is gone, and both GlobalState and the
            // dashboard labels are rebuilt from the bundle.
            if (!GlobalState.getInstance().isValid(savedInstanceState.getString("globalStateId"))) {
                this.recoverGlobalStateFromBundle(savedInstanceState);
                this.recoverDashboardStateFromBundle(savedInstanceState);
            }
            // Restores whichever panel was visible when the state was saved.
            toggleDashboardContent(savedInstanceState != null && savedInstanceState.getInt("dashboardVisibility") == View.VISIBLE);

            _displayingCalibrationNotification = savedInstanceState.getBoolean("displayingCalibrationNotification");
            if (_displayingCalibrationNotification) {
                showCameraCalibrationNotification();
            }
        }

        // Has no effect until startup has finished, because the method returns until GlobalState
        // is marked started; performStartupTasks calls it again at that point.
        this.registerKmbPeriodicRequestHandler();
    }


    /**
     * A login that reports no active application data still goes on to handleUserLogin, after the
     * user is told that units and video settings are needed.
     */
    private void onUserLoginEvent(@Nullable ObservableEvent<LoginResult> result) {
        // Already-handled events are skipped, because LiveData hands its latest value to every new
        // observer, such as the one added again after rotation.
        if (result.getHasBeenHandled())
            return;
        LoginResult loginResult = result.getValueIfNotHandled();
        if (!loginResult.hasActiveApplicationData)
            NotificationUtilities.showInformationDialog(this, R.string.units_and_video_settings_required);
        this.handleUserLogin(loginResult);
    }

    private void onUserLogoutEvent(@Nullable ObservableEvent<Boolean> result) {
        if (result.getHasBeenHandled())
            return;

        Boolean isUserLoggingOut = result.getValueIfNotHandled();
        if (isUserLoggingOut) {
            this.handleUserLogout();
        }
    }

    /**
     * In integrated mode, losing the login shows a prompt and relaunches KMB, while regaining the
     * login closes that prompt.
     */
    private void onKmbUserLoginStateChanged(@Nullable Boolean isLoggedIn) {
        if (isLoggedIn == null)
            return;


        // if not logged in and running in integrated mode, notify the user and launch KMB
        if (!isLoggedIn) {
            // In other modes a logged-out state is ignored here.
            if (GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Integrated)
                this.launchKmb();
        } else {
            // if user is logged in, hide the logged out message
            if (_dialogBeingShown != null) {
                _dialogBeingShown.dismiss();
                _dialogBeingShown = null;
            }
        }
    }

    /**
     * The trip dialog opens only when a unit is selected; a started trip with no unit does nothing
     * here.
     */
    private void onTripStateChanged(@Nullable Boolean tripHasBeenStarted) {
        if (tripHasBeenStarted == null)
            return;

        if (tripHasBeenStarted && GlobalState.getInstance().getUnit() != null) {
            this.showTrip();
        }
    }

    private void onApplicationDataDownloadFailedChanged(@Nullable ObservableEvent<Boolean> downloadFailedResponse) {
        if (!downloadFailedResponse.getHasBeenHandled()) {
            Boolean downloadFailed = downloadFailedResponse.getValueIfNotHandled();
            // On a failed first download the user is told a network is needed, and a sync is
            // queued that WorkManager holds until the device is connected. The WorkManager
            // observer in onCreate then finishes opening the dashboard.
            if (downloadFailed) {
                NotificationUtilities.showInformationDialog(this, R.string.network_required_first_use);
                this.initializeAndQueueApplicationDataSyncWorkRequest();
            }
        }
    }

    private void onWifiEnableFailedChanged(@Nullable ObservableEvent<Boolean> wifiEnableFailedResponse) {
        if (!wifiEnableFailedResponse.getHasBeenHandled()) {
            Boolean enablingWifiFailed = wifiEnableFailedResponse.getValueIfNotHandled();
            if (enablingWifiFailed) {
                // Rotation stays locked while the dialog waits. The settings screen is opened with
                // request code 0, which onActivityResult only logs in its default branch, without
                // rerunning startup.
                this.LockScreenRotation();
                NotificationUtilities.showInformationDialog(this, R.string.enable_wifi, (DialogInterface.OnClickListener) (dialog, which) -> {
                    // redirect them to the Wifi Settings screen in Android
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    this.startActivityForResult(intent, 0);
                    this.UnlockScreenRotation();
                }, null);
            }
        }
    }

    private void onFirmwareUpdateVisibilityChanged(Boolean isFirmwareUpdateRequired) {
        if (isFirmwareUpdateRequired == null)
            return;

        // When the smart camera preference is set, this update is skipped and the button keeps its
        // current visibility.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
        boolean isSmartCameraSelected = sharedPref.getBoolean(getString(R.string.pref_if_smartcamera_selected), false);

        if (!isSmartCameraSelected) {
            btnFirmwareLink.setVisibility(isFirmwareUpdateRequired ? View.VISIBLE : View.GONE);
        }
    }

    private void onCameraConnectedChange(Boolean isCameraConnected) {
        if (isCameraConnected == null)
            return;

        if (isCameraConnected) {
            // Once connected, the firmware menu item is hidden for a smart camera and shown
            // otherwise; a disconnect leaves the menu unchanged.
            boolean isSmartCamera = (CameraService.getInstance()._cameraType == CameraService.CameraType.SMART_CAM);
            toggleUpgradeFirmwareMenu(isSmartCamera);
        }
    }

    /**
     * Skipped when GlobalState reports it was already restored and started, so a later recreation
     * does not overwrite live state.
     */
    private void recoverGlobalStateFromBundle(Bundle savedInstanceState) {
        Log.d(LOGGER_TAG, "recoverGlobalStateFromBundle");
        if (GlobalState.getInstance().getHasBeenRestored() && GlobalState.getInstance().getHasBeenStarted())
            return;

        Enums.OperationalMode operationalMode = Enums.OperationalMode.from(savedInstanceState.getInt("operationalMode"));
        String unitId = savedInstanceState.getString("unit");
        KmbUser kmbUser = null;

        // The user was stored as JSON by onSaveInstanceState, and the mode was stored as its int
        // value and is rebuilt with OperationalMode.from.
        kmbUser = (KmbUser) JsonUtilities.fromJson(savedInstanceState.getString("kmbCurrentUser"), KmbUser.class);

        GlobalState.getInstance().restore(operationalMode, unitId, kmbUser);
    }

    /**
     * Must run after recoverGlobalStateFromBundle, because it reads the restored current user's
     * name.
     */
    private void recoverDashboardStateFromBundle(Bundle savedInstanceState) {
        Log.d(LOGGER_TAG, "recoverDashboardStateFromBundle");
        // Empty or missing strings leave the labels with whatever text they already have.
        String dateRangeStartStr = savedInstanceState.getString("dateRangeStart");
        if (dateRangeStartStr != null && !dateRangeStartStr.isEmpty()) {
            lblDateRangeStart.setText(dateRangeStartStr);
        }

        String dateRangeEndStr = savedInstanceState.getString("dateRangeEnd");
        if (dateRangeEndStr != null && !dateRangeEndStr.isEmpty()) {
            lblDateRangeEnd.setText(dateRangeEndStr);
        }

        KmbUser restoredUser = GlobalState.getInstance().getCurrentKmbUser();
        String fullName = restoredUser != null ? restoredUser.FullName : null;
        if (fullName != null && !fullName.isEmpty()) {
            lblUsername.setText(fullName);
        }


        // The view model is seeded from the label text, which is the restored text when present.
        _dashboardViewModel.initialize(lblDateRangeStart.getText().toString(), lblDateRangeEnd.getText().toString());
        // register the services with the GlobalState object
        this.performStartupTasks();
    }

    /**
     * Closes this activity and removes its task from recents; used for logout and for declining
     * the license.
     */
    private void finishActivityAndTask() {
        MainActivity.this.finishAndRemoveTask();
    }

    /**
     * Rebuilds after the process died mid-trip. It restores global state, reruns startup, and
     * restarts trip monitoring when the bundle's tripInProgress flag is true. If the camera
     * service cannot start monitoring, the error is shown through the activity that GlobalState
     * holds as its context.
     */
    public void handleTripInProgressProcessDeath(Bundle savedInstanceState) {
        this.recoverGlobalStateFromBundle(savedInstanceState);
        this.performStartupTasks();

        boolean shouldStartTrip = savedInstanceState.getBoolean("tripInProgress");
        String tripInProgressLogMessage = String.format("handleTripInProgressProcessDeath shouldStartTrip: [%s]", shouldStartTrip);
        Log.d(LOGGER_TAG, tripInProgressLogMessage);
        if (shouldStartTrip) {
            if (!CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(this)) {
                Log.e(LOGGER_TAG, "MainActivity.handleTripInProgressProcessDeath() cannot activate unit.");
                ((BaseActivity) GlobalState.getInstance().getActivityContext())
                        .showNotification(R.string.dashboard_could_not_activate_unit);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(LOGGER_TAG, "OnDestroy called");

        // The repeating request loop is stopped on every destroy, including rotation; onCreate
        // restarts it through registerKmbPeriodicRequestHandler.
        if (_kmbUserInfoRequestHandler != null) {
            _kmbUserInfoRequestHandler.removeCallbacksAndMessages(null);
            _kmbUserInfoRequestHandler = null;
        }

        // Work requests, the tracked dialog and other resources are released only when the
        // activity is really finishing, not when it is destroyed for a configuration change. A
        // failure is logged so super.onDestroy still runs.
        if (this.isFinishing()) {
            try {
                Log.d(LOGGER_TAG, "OnDestroy and isFinishing(), tearing down the resources");
                this.cancelWorkRequests();
                if (_dialogBeingShown != null) {
                    _dialogBeingShown.dismiss();
                    _dialogBeingShown = null;
                }
                this.disposeResources();
            } catch (Exception ex) {
                Log.e(getApplicationContext(), LOGGER_TAG, "Error occurred during OnDestroy", ex);
            }
        }

        super.onDestroy();
    }

    /**
     * Back does not finish this activity: it sends the user to the home screen, leaving the
     * dashboard and its background work alive.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // While the unit selection dialog is visible the drawer is not opened, and returning
            // false lets the event pass on.
            case android.R.id.home:
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("Select Unit");
                if (fragment != null && fragment.isVisible()) {
                    return false;
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                    return true;
                }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUnitSelectUnitDialogDismissed(Unit unit) {
        // The previous unit id defaults to empty, so choosing any unit when none was selected
        // counts as a change. A change re-applies the camera type preference to the firmware menu
        // item, which the camera connection observer may also have set.
        if (unit != null) {
            String origUnitID = "";
            if (GlobalState.getInstance().getUnit() != null) {
                origUnitID = GlobalState.getInstance().getUnit().unitId;
            }

            // store the unit returned by the UnitSelectionFragment
            UnitService.getInstance().setSelectedUnit(unit);

            // check to see if the new unit is the same as the original unit
            if (!origUnitID.equalsIgnoreCase(unit.unitId)) {
                // camera information may have changed on the unit, reset the firmware update menu visibility
                SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
                boolean isSmartCameraSelected = sharedPref.getBoolean(getString(R.string.pref_if_smartcamera_selected), false);

                toggleUpgradeFirmwareMenu(isSmartCameraSelected);
            }
        }

        //if no camera serial number then show Calibrate dialog
        if (unit != null && TextUtils.isEmpty(unit.cameraSerialNumber)) {
            this.showCameraCalibrationNotification();
        } else {
            // Reached for a unit that has a camera serial number, and also when unit is null.
            // Either way the trip dialog opens and the unit is passed to UnitService.
            this.showTrip();
            // after the Trip has been started, perform any actions that need to occur for a new Unit
            UnitService.getInstance().performSelectedUnitActions(unit);
        }
    }

    /**
     * Does nothing when calibration failed. For a RIDECAM, trip monitoring starts right away and
     * _isStartTripNeeded records whether a later start is still required. Other camera types still
     * show the trip dialog, and for them, as for a failed start, the camera is disconnected with
     * the flag set to true.
     */
    @Override
    public void onCalibrationDialogDismissed(boolean isCalibrationSuccessful, String message) {
        if (isCalibrationSuccessful) {
            if (CameraService.getInstance()._currentCamera.assetCameraType().equals("RIDECAM")) {
                if (CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(this)) {
                    this.showTrip();
                    CameraService.getInstance()._isStartTripNeeded = false;
                } else {
                    Log.e(LOGGER_TAG, "MainActivity.onCalibrationDialogDismissed() cannot activate unit.");
                    ((BaseActivity) GlobalState.getInstance().getActivityContext())
                            .showNotification(R.string.dashboard_could_not_activate_unit);
                    CameraService.getInstance()._isStartTripNeeded = true;
                    CameraService.getInstance().disconnect(GlobalState.getInstance().getContext());
                }
            } else {
                this.showTrip();
                CameraService.getInstance()._isStartTripNeeded = true;
                CameraService.getInstance().disconnect(GlobalState.getInstance().getContext());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The data URI is only used for logging.
        Uri URI = null;
        if (data != null) {
            URI = data.getData();
        }

        switch (requestCode) {
            case SETTINGS_ACTIIVITY_REQUEST_CODE:
                String intentResult = String.format("Received Settings screen completion requestCode: [%d] resultCode: [%d] uri: [%s]", requestCode, resultCode, URI);
                Log.d(LOGGER_TAG, intentResult);
                runOnUiThread(() -> handleOnCreateAndStartup());
                break;
            // Handled like the settings request code: the startup checks run again.
            case 567:
                runOnUiThread(() -> handleOnCreateAndStartup());
                break;
            default:
                String nextIntentResult = String.format("Unexpected activity result received requestCode: [%d] resultCode: [%d] uri: [%s]", requestCode, resultCode, URI);
                Log.e(LOGGER_TAG, nextIntentResult);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here is read back in onCreate, recoverGlobalStateFromBundle or
        // recoverDashboardStateFromBundle, so the names on both sides must match exactly.
        super.onSaveInstanceState(outState);
        Log.d(LOGGER_TAG, "onSaveInstanceState");
        outState.putBoolean("displayingCalibrationNotification", _displayingCalibrationNotification);

        String dateRangeStartText = lblDateRangeStart.getText().toString();
        outState.putString("dateRangeStart", dateRangeStartText);

        String dateRangeEndText = lblDateRangeEnd.getText().toString();
        outState.putString("dateRangeEnd", dateRangeEndText);

        outState.putInt("dashboardVisibility", pnlDashboardContent.getVisibility());
        // A missing unit is saved as null.
        outState.putString("unit", GlobalState.getInstance().getUnit() != null ? GlobalState.getInstance().getUnit().unitId : null);
        outState.putInt("operationalMode", GlobalState.getInstance().getOperationalMode().value);
        // The instance id lets onCreate tell whether the same GlobalState singleton survived.
        outState.putString("globalStateId", GlobalState.getInstance().getInstanceId().toString());

        KmbUser currentKmbUser = GlobalState.getInstance().getCurrentKmbUser();

        String serializedKmbUser = JsonUtilities.toJson(currentKmbUser);
        outState.putString("kmbCurrentUser", serializedKmbUser);

    }

    @OnClick(R.id.btnFirmwareLink)
    public void handleFirmwareUpdate_click() {
        showFirmwareUpdate();
    }

    /**
     * Returns early only when GlobalState was both restored and started. Otherwise it posts the
     * running notification, registers the services with this activity and sets the started flag,
     * which in turn lets registerKmbPeriodicRequestHandler start its loop.
     */
    public void performStartupTasks() {
        Log.d(LOGGER_TAG, "performStartupTasks");

        if (GlobalState.getInstance().getHasBeenRestored() && GlobalState.getInstance().getHasBeenStarted())
            return;

        this.createAppRunningNotification();

        Log.d(LOGGER_TAG, "performStartupTasks registering services");
        CameraService.getInstance().registerActivity(this);
        UserService.getInstance().registerActivity(this);
        UnitService.getInstance().registerActivity(this);
        DistributionService.getInstance().registerActivity(this);
        // Must come before registerKmbPeriodicRequestHandler, which returns early until this flag
        // is set.
        GlobalState.getInstance().setHasBeenStarted(true);

        registerKmbPeriodicRequestHandler();

        // A failure building the attribute manager or its attributes is logged and does not stop
        // startup.
        try {
            PendoAttributeManager pendoAttributeManager = new PendoAttributeManager(GlobalState.getInstance());
            pendoAttributeManager.initializePendoAttributes();
        } catch (Exception e) {
            Log.e(LOGGER_TAG, "Failed to load Pendo attributes", e);
        }
    }

    /**
     * Each step that needs the user ends the call. The user's answer calls this method again,
     * through dialog OK, license accept or the return from settings, so it is re-entered until
     * every check passes and the dashboard initializes.
     */
    public void handleOnCreateAndStartup() {
        Log.d(LOGGER_TAG, "handleOnCreateAndStartup");

        // The license check comes first, and rotation is unlocked while that dialog is up.
        if (this.shouldShowEula()) {
            UnlockScreenRotation();
            this.showEula();
        } else if (_displayLocationEducateDialog && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // we only want to show this dialog once to inform the user why we collect location data
            _displayLocationEducateDialog = false;
            this.LockScreenRotation();
            Dialog confirmDialog = NotificationUtilities.showDialog(MainActivity.this,
                    R.string.allow_run_in_background,
                    R.string.encompass_video_collects_data,
                    (dialog, id) -> {
                        // try checking again after they click OK
                        handleOnCreateAndStartup();
                    }, null);
            // Not cancelable, so the OK button is the only way out and the startup checks always
            // rerun.
            confirmDialog.setCancelable(false);
        } else {
            // hide the dashboard content which lets the user know the app is being initialized
            this.LockScreenRotation();
            // The uninitialized panel stays up until a login or a finished sync turns the
            // dashboard on.
            toggleDashboardContent(false);

            // build the list of permissions to check and then ask
            List<String> runtimePermissions = new ArrayList<>();
            runtimePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            runtimePermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            runtimePermissions.add(Manifest.permission.READ_PHONE_STATE);
            runtimePermissions.add(Manifest.permission.WAKE_LOCK);
            runtimePermissions.add(Manifest.permission.INTERNET);

            // API 29 made background location a separate permission, so it is requested only there
            // and above.
            if (Build.VERSION.SDK_INT >= 29)
                runtimePermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);


            // If we don't have the permissions, this asks the user to grant permissions.
            if (checkPermissionsAndAsk(
                    runtimePermissions.toArray(new String[runtimePermissions.size()]),
                    Enums.PermissionRequest.MAIN_ACTIVITY_HANDLEONCREATEANDSTARTUP)) {

                // check to see if the location and battery settings are enabled and prompt the user to enable them
                boolean settingsEnabled = verifySettingsEnabled();
                // if all previous checks pass, lets check if the first sync is required
                if (settingsEnabled) {
                    // Reached only when checkPermissionsAndAsk returned true and
                    // verifySettingsEnabled found every setting in place.
                    String msg = "handleOnCreateAndStartup permissions are granted and settings verified";
                    Log.d(LOGGER_TAG, msg);
                    this.UnlockScreenRotation();

                    // Null dates are passed because there is no restored label text here, unlike
                    // in recoverDashboardStateFromBundle.
                    _dashboardViewModel.initialize(null, null);

                    this.performStartupTasks();
                    // if standalone mode, then we need to call the one-time login actions here.
                    if (GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Standalone)
                        UserService.getInstance().performStandaloneLoginActions();
                }
            }
        }
    }

    /**
     * Returns true only when both GPS and network location providers are on and, on Android 6 and
     * later, battery optimization is already ignored for this app. A false return means a dialog
     * is up whose button opens the relevant settings screen with SETTINGS_ACTIIVITY_REQUEST_CODE,
     * so returning to the app reruns the startup checks.
     */
    private boolean verifySettingsEnabled() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifi.isWifiEnabled()) {
            String msg = "Request that WIFI be turned on";
            Log.d(LOGGER_TAG, msg);
            // The result of the Wi-Fi request is not checked, so Wi-Fi never blocks startup here.
            wifi.setWifiEnabled(true);
        }

        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Both providers must be on; for example, GPS on with network location off still counts as
        // not ready.
        boolean isLocationSettingReadyToScan = (gpsEnabled && networkEnabled);

        if (!isLocationSettingReadyToScan) {
            String msg = "Request to set Location Services to HIGH ACCURACY needs to be turned on";
            Log.d(LOGGER_TAG, msg);

            NotificationUtilities.showDialog(MainActivity.this,
                    R.string.activate_location_services,
                    R.string.activate_location_services_high_accuracy,
                    (dialog, id) -> {
                        Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The settings screen opens only if some activity resolves the intent;
                        // otherwise the dialog closes and nothing reruns startup.
                        if (locationSettingsIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(locationSettingsIntent, SETTINGS_ACTIIVITY_REQUEST_CODE);
                        }
                    }, null);

            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The intent is created here but only gets its action and package data inside the
            // dialog's click handler.
            Intent intent = new Intent();
            String packageName = this.getPackageName();
            PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                String msg = "Request to ignore battery optimization needs to be turned on";
                Log.d(LOGGER_TAG, msg);

                NotificationUtilities.showDialog(MainActivity.this,
                        R.string.stop_battery_optimization,
                        R.string.stop_battery_optimization_description,
                        (dialog, id) -> {
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intent, SETTINGS_ACTIIVITY_REQUEST_CODE);
                            }
                        }, null);
                return false;
            }
        }

        return true;
    }

    /**
     * The flag stays set until the user presses OK, so a rotation in between shows the dialog
     * again from onCreate.
     */
    private void showCameraCalibrationNotification() {
        _displayingCalibrationNotification = true;
        NotificationUtilities.showInformationDialog(MainActivity.this, R.string.unit_calibration_required, (DialogInterface.OnClickListener) (dialog, which) -> {
            _displayingCalibrationNotification = false;
            showCalibrationDialog();
        });
    }

    private void showCalibrationDialog() {
        // The calibration title tag ensures only one calibration dialog exists; without a selected
        // unit the user is told a unit is required instead.
        if (null != getSupportFragmentManager().findFragmentByTag(getString(R.string.title_activity_calibration)))
            return;

        Unit currentUnit = GlobalState.getInstance().getUnit();
        if (currentUnit == null) {
            NotificationUtilities.showInformationDialog(MainActivity.this, R.string.dashboard_unit_required_calibration);
        } else {
            CalibrationFragment calibrationFragment = new CalibrationFragment();
            calibrationFragment.show(getSupportFragmentManager().beginTransaction(), getString(R.string.title_activity_calibration));
        }
    }

    /**
     * As in the other show methods, the fragment tag is checked first, so a trip dialog already
     * showing is not opened again.
     */
    private void showTrip() {
        if (null != getSupportFragmentManager().findFragmentByTag("Trip In Progress"))
            return;
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        TripInProgressFragment tipf = new TripInProgressFragment();
        tipf.show(fragTransaction, "Trip In Progress");
    }

    /**
     * The "Select Unit" tag is also what onOptionsItemSelected looks up to keep the drawer closed
     * while this dialog is visible.
     */
    private void showUnitSelection() {
        if (null != getSupportFragmentManager().findFragmentByTag("Select Unit"))
            return;

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        UnitSelectionFragment usf = new UnitSelectionFragment();
        usf.show(fragTransaction, "Select Unit");
    }

    /**
     * The current camera type preference is handed to the dialog, and the user's choice comes back
     * through onCameraTypeDialogDismissed.
     */
    private void showCameraSelection() {
        if (null != getSupportFragmentManager().findFragmentByTag("Select Camera Type"))
            return;

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
        boolean isSmartCameraSelected = sharedPref.getBoolean(getString(R.string.pref_if_smartcamera_selected), false);

        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        CameraTypeSelectionFragment ctsf = new CameraTypeSelectionFragment(this, isSmartCameraSelected);
        ctsf.show(fragTransaction, "Select Camera Type");
    }

    private void showFirmwareUpdate() {
        if (null != getSupportFragmentManager().findFragmentByTag("Camera Update"))
            return;
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        fragment.show(fragTransaction, "Camera Update");
    }

    /**
     * True when the stored acceptance flag is missing or the version recorded with the acceptance
     * differs from the current version name, and no license dialog is already attached. For
     * example, an acceptance stored for one version followed by an upgrade gives a different
     * version name, so the license shows again.
     */
    private boolean shouldShowEula() {
        boolean shouldShowEula = false;

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
        boolean isEulaAcceptedPreferenceSet = sharedPref.getBoolean(getString(R.string.pref_is_eula_agreement_accepted), false);
        String lastAcceptedEulaVersion = sharedPref.getString(getString(R.string.pref_last_app_version_with_accepted_eula_agreement), "");
        String currentApplicationVersion = DistributionService.getInstance().getVersionName(this);
        boolean isCurrentVersionEulaAccepted = lastAcceptedEulaVersion.equals(currentApplicationVersion);

        if (!isEulaAcceptedPreferenceSet || !isCurrentVersionEulaAccepted) {
            // check if the dialog has already been rendered and abort if present
            if (null == getSupportFragmentManager().findFragmentByTag(EULA_DIALOG_TAG)) {
                shouldShowEula = true;
            }
        }

        return shouldShowEula;
    }

    private void showEula() {
        // The license text is read from a raw resource; cancel and accept come back through
        // onCancelAcceptDialogCancelClick and onCancelAcceptDialogAcceptClick.
        CancelAcceptDialogFragment dialogFragment =
                CancelAcceptDialogFragment.newInstance(
                        R.string.title_eula,
                        FileUtility.InputStreamToString(getResources().openRawResource(R.raw.eula)),
                        R.string.cancel,
                        R.string.accept);
        dialogFragment.show(getSupportFragmentManager().beginTransaction(), EULA_DIALOG_TAG);
    }

    /**
     * Event details use the range currently shown in the labels, not the view model's filter,
     * together with the clicked event type code and display name.
     */
    private void showEventDetails(String clickedCode, String clickedNickName) {
        String eventStart = lblDateRangeStart.getText().toString();
        String eventEnd = lblDateRangeEnd.getText().toString();
        Bundle args = new Bundle();
        args.putString("eventTypeText", clickedNickName);
        args.putString("eventTypeCode", clickedCode);
        args.putString("startDate", eventStart);
        args.putString("endDate", eventEnd);
        // Positional arguments put the code last in the argument list but print it beside the
        // name.
        String logMsg = String.format("Showing event detail fragment for %1$s (%4$s) that occurred %2$s - %3$s", clickedNickName, eventStart, eventEnd, clickedCode);
        Log.d(LOGGER_TAG, logMsg);

        EventDetailsFragment fragment = new EventDetailsFragment();
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager().beginTransaction(), "Event Details");
    }

    /**
     * The dialog is configured but not shown here; the service receives it along with the upload
     * request.
     */
    private void uploadDiagnostics() {
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(null);
        progressDialog.setCancelable(false);

        DiagnosticsService.getInstance().UploadDiagnostics(progressDialog);
    }

    /**
     * Same pattern as uploadDiagnostics, applied to a full data sync.
     */
    private void performSyncData() {
        ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIcon(null);
        progressDialog.setCancelable(false);

        UserDataSyncService.getInstance().synchronizeAllData(progressDialog);
    }

    private void checkUpdates() {
        if (null != getSupportFragmentManager().findFragmentByTag("Check For Updates"))
            return;

        CheckForUpdateFragment fragment = new CheckForUpdateFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragment.show(fragTransaction, "Check For Updates");
    }

    private void showContactUs() {
        if (null != getSupportFragmentManager().findFragmentByTag("Contact Us"))
            return;

        ContactUsFragment fragment = new ContactUsFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragment.show(fragTransaction, "Contact Us");
    }

    private void showChangePassword() {
        if (null != getSupportFragmentManager().findFragmentByTag("Change Password"))
            return;

        ChangePasswordFragment fragment = new ChangePasswordFragment();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragment.show(fragTransaction, "Change Password");
    }

    /**
     * Either button finishes this activity, and the positive one also launches KMB through
     * KMBHelper. showDialog records the dialog so that a later login can dismiss it.
     */
    private void launchKmb() {
        Log.d(LOGGER_TAG, "Launch KMB");
        this.showDialog(R.string.kmb_will_launch_message,
                (dialog, which) -> {
                    MainActivity.this.finish();
                    KMBHelper.launchKMB(MainActivity.this);
                }, (dialog, which) -> MainActivity.this.finish());
    }

    /**
     * At most one dialog exists through this path: while _dialogBeingShown is set, further calls
     * are dropped without showing anything.
     */
    private void showDialog(int dialogMessageId, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener) {
        if (_dialogBeingShown != null) {
            return;
        }
        _dialogBeingShown = NotificationUtilities.showInformationDialog(this, dialogMessageId, posListener, negListener);
    }

    /**
     * Starts the communication activity with a custom action string; the request itself is carried
     * out by that activity.
     */
    private void requestKmbUserInfo() {
        Log.d(LOGGER_TAG, "requestKmbUserInfo");
        Intent intent = new Intent(MainActivity.this.getApplicationContext(), KellerMobileCommunicationActivity.class);
        intent.setAction("sendrequestKmbUserInto");
        startActivity(intent);
    }

    /**
     * A trip needs a selected unit with a camera serial number. When the camera service cannot
     * start monitoring, the error is shown through the activity GlobalState holds as its context,
     * and no trip dialog appears.
     */
    @OnClick(R.id.fabStartTrip)
    public void onStartTrip() {
        if (this.canStartTrip()) {
            if (CameraService.getInstance().doStartTripMonitoringAndPostEventNotifications(this)) {
                this.showTrip();
            } else {
                Log.e(LOGGER_TAG, "MainActivity.onStartTrip() cannot activate unit.");
                ((BaseActivity) GlobalState.getInstance().getActivityContext())
                        .showNotification(R.string.dashboard_could_not_activate_unit);
            }
        } else {
            NotificationUtilities.showInformationDialog(this, R.string.dashboard_unit_required_trip_start);
        }
    }

    @OnClick(R.id.btnChangeUnit)
    public void onChangeUnit() {
        this.showUnitSelection();
    }

    @OnClick(R.id.lblDateRangeStart)
    public void onDateStartSelected() {
        // The picker is limited to the span from one month ago up to now, passed as epoch
        // milliseconds; viewId tells onDatePicked which label to update.
        DateTime minDateRange = DateTime.now().minusMonths(1);
        DateTime maxDateRange = DateTime.now();
        long minTime = minDateRange.getMillis();
        long maxTime = maxDateRange.getMillis();


        Bundle bundle = new Bundle();
        bundle.putInt("viewId", R.id.lblDateRangeStart);

        bundle.putBoolean("useDateBounds", true);
        bundle.putLong("minDate", minTime);
        bundle.putLong("maxDate", maxTime);


        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);


        fragment.show(getSupportFragmentManager(), "startDatePicker");
    }

    @OnClick(R.id.lblDateRangeEnd)
    public void onDateEndSelected() {

        // Same one-month bounds as the start picker; only the target view id differs.
        DateTime minDateRange = DateTime.now().minusMonths(1);
        DateTime maxDateRange = DateTime.now();
        long minTime = minDateRange.getMillis();
        long maxTime = maxDateRange.getMillis();

        Bundle bundle = new Bundle();
        bundle.putInt("viewId", R.id.lblDateRangeEnd);
        bundle.putBoolean("useDateBounds", true);
        bundle.putLong("minDate", minTime);
        bundle.putLong("maxDate", maxTime);

        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "startDatePicker");
    }

    /**
     * The dashboard view model also serves as the events summary view model handed to fragments
     * that ask through VideoEventsSummaryProvider.
     */
    @Override
    public VideoEventsSummaryViewModel getVideoEventsSummaryViewModel() {
        return _dashboardViewModel;
    }

    /**
     * The new text is written first because validateDateRange reads the labels; an invalid range
     * restores the previous text and tells the user. For example, picking a start after the
     * current end fails validation and the old start comes back.
     */
    @Override
    public void onDatePicked(int viewId, Calendar date) {
        View view = findViewById(viewId);
        DateTime chosenDate = new DateTime(date.getTime());

        // A view id that does not resolve to a TextView is only logged.
        if (view instanceof TextView) {
            TextView dateTextDisplay = (TextView) view;
            String previousDate = dateTextDisplay.getText().toString();
            dateTextDisplay.setText(_formatter.print(chosenDate));

            if (validateDateRange())
                this.applyDateFilter();
            else {
                dateTextDisplay.setText(previousDate);
                NotificationUtilities.showInformationDialog(MainActivity.this, R.string.dashboard_invalid_dateRange);
            }


        } else {
            Log.d(LOGGER_TAG, "Invalid view associated with DatePicker");
        }
    }

    /**
     * Copies the parsed label dates and the current user's employee code into the view model's
     * filter and sets it again, which notifies the filter's observers. It uses setValue, so it
     * must run on the main thread.
     */
    private void applyDateFilter() {
        DateTime selectedStartDate = _formatter.parseDateTime(lblDateRangeStart.getText().toString());
        DateTime selectedEndDate = _formatter.parseDateTime(lblDateRangeEnd.getText().toString());

        if (validateDateRange()) {
            VideoEventEmployeeDateRangeFilter dateRangeFilter = (VideoEventEmployeeDateRangeFilter) _dashboardViewModel.getEventDataFilter().getValue();
            if (dateRangeFilter != null) {
                dateRangeFilter.driverId = GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode;
            }
            dateRangeFilter.dateRangeStart = selectedStartDate;
            dateRangeFilter.dateRangeEnd = selectedEndDate;
            _dashboardViewModel.getEventDataFilter().setValue(dateRangeFilter);
        }
    }

    /**
     * Only a login that switches to a new user context changes the dashboard. It points the event
     * filter at the new driver, shows the name, shows the dashboard only if application data
     * exists, asks for a unit if none was matched, and queues the periodic sync.
     */
    private void handleUserLogin(LoginResult result) {
        if (!result.isNewUserContext)
            return;
        VideoEventEmployeeDateRangeFilter dateRangeFilter = (VideoEventEmployeeDateRangeFilter) _dashboardViewModel.getEventDataFilter().getValue();
        if (dateRangeFilter != null) {
            dateRangeFilter.driverId = result.user.DmoEmployeeCode;
            // postValue, unlike setValue in applyDateFilter, may be called from any thread and
            // delivers the value on the main thread later.
            _dashboardViewModel.getEventDataFilter().postValue(dateRangeFilter);
        }

        this.loadUserFullName(result.user.FullName);
        this.toggleDashboardContent(result.hasActiveApplicationData);

        if (result.hasActiveApplicationData) {
            if (!result.hasUnitBeenMatched) {
                this.showUnitSelection();
            }
        }

        this.initializeAndQueuePeriodicDataSyncWorkRequest();
    }

    /**
     * Resets the range to default dates, hides the dashboard behind the uninitialized panel,
     * clears the name and cancels both unique sync jobs; a later login queues the periodic sync
     * again.
     */
    private void handleUserLogout() {
        _dashboardViewModel.setDefaultDates();
        this.toggleDashboardContent(false);
        this.loadUserFullName("");
        this.cancelWorkRequests();
    }

    /**
     * Passing true hides the firmware menu item and passing false shows it.
     */
    private void toggleUpgradeFirmwareMenu(boolean isSmartCameraSelected) {
        boolean visible = !isSmartCameraSelected;

        MenuItem firmwareMenuItem = navigationView.getMenu().findItem(R.id.menu_action_upgrade_firmware);
        firmwareMenuItem.setVisible(visible);
    }

    private void loadUserFullName(String newUserFullName) {
        lblUsername.setText(newUserFullName);
    }

    /**
     * The code is formatted into the dashboard_current_unit string resource.
     */
    private void loadUnitCode(String unitCode) {
        lblUnit.setText(getResources().getString(R.string.dashboard_current_unit, unitCode));
    }

    /**
     * The two panels are always opposite, one VISIBLE and the other INVISIBLE, and INVISIBLE keeps
     * each panel's layout space.
     */
    private void toggleDashboardContent(boolean visible) {
        if (visible) {
            this.pnlUninitialized.setVisibility(View.INVISIBLE);
            this.pnlDashboardContent.setVisibility(View.VISIBLE);
        } else {
            this.pnlUninitialized.setVisibility(View.VISIBLE);
            this.pnlDashboardContent.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A unit with a null or empty camera serial number fails, just as no unit does.
     */
    private boolean canStartTrip() {
        Unit activeUnit = GlobalState.getInstance().getUnit();
        boolean result = (activeUnit != null) && !TextUtils.isEmpty(activeUnit.cameraSerialNumber);
        return result;
    }

    /**
     * Parses both labels with the shared formatter; a parse error leaves a value null and the
     * range invalid. Start equal to end is accepted, so a one-day range passes, while a start
     * after the end fails.
     */
    private boolean validateDateRange() {
        DateTime start = null;
        DateTime end = null;

        try {
            start = _formatter.parseDateTime(lblDateRangeStart.getText().toString());
            end = _formatter.parseDateTime(lblDateRangeEnd.getText().toString());
        } catch (IllegalArgumentException e) {
            // let start/end remain null
        }
        return start != null && end != null && (start.isEqual(end.toInstant()) || start.isBefore(end.toInstant()));
    }

    /**
     * Starts the repeating user info request only after startup and outside standalone mode, and
     * only if _kmbUserInfoRequestHandler is not already set. The first request runs right away,
     * and each run then reposts itself after the interval.
     */
    private void registerKmbPeriodicRequestHandler() {
        if (!GlobalState.getInstance().getHasBeenStarted() || GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Standalone)
            return;

        if (_kmbUserInfoRequestHandler != null)
            return;

        // Minutes from the settings converted to milliseconds; for example, 5 minutes gives 5 * 60
        // * 1000 = 300000.
        int kmbUserInfoRequestInterval = GlobalState.getInstance().getAppSettings().getKmbRequestUserInfoIntervalMinutes() * 60 * 1000;
        _kmbUserInfoRequestHandler = new Handler();
        _kmbUserInfoRequestHandler.post(new Runnable() {
            @Override
            public void run() {
                requestKmbUserInfo();
                // Because the runnable reposts itself, the loop stops only when onDestroy removes
                // the handler's callbacks.
                _kmbUserInfoRequestHandler.postDelayed(this, kmbUserInfoRequestInterval);
            }
        });
    }

    /**
     * Queued as unique work named SYNC_APP_DATA with KEEP, so if that work is already queued or
     * running, the new request is dropped. It waits for a connected network and, when the worker
     * asks for a retry, backs off linearly by dataSyncRetryInterval minutes. It also sets the
     * pending flag that the onCreate observer checks.
     */
    private void initializeAndQueueApplicationDataSyncWorkRequest() {
        // constraints to only launch the task when there is network connectivity
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(ApplicationDataSyncWorker.class)
                .setConstraints(constraints)
                .addTag("SYNC_APP_DATA")
                .setBackoffCriteria(BackoffPolicy.LINEAR, dataSyncRetryInterval, TimeUnit.MINUTES)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniqueWork("SYNC_APP_DATA", ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

        // Under KEEP, the logged id may belong to a dropped request rather than to the work
        // actually queued.
        String msg = String.format("Queued ApplicationDataSyncWorker id:%s", oneTimeWorkRequest.getId().toString());
        Log.d(LOGGER_TAG, msg);

        GlobalState.getInstance().setApplicationDataSyncPending(true);
    }

    /**
     * Queued as unique periodic work named SYNC_ASSET_DATA with KEEP, so repeated logins or first
     * syncs keep the existing schedule instead of restarting it. WorkManager raises intervals
     * below its 15-minute minimum to that minimum.
     */
    private void initializeAndQueuePeriodicDataSyncWorkRequest() {
        PeriodicWorkRequest periodicWorkLoadDataSyncRequest = new PeriodicWorkRequest.Builder(PeriodicDataSyncWorker.class, periodicDataSyncIntervalMinutes, TimeUnit.MINUTES)
                .addTag("SYNC_ASSET_DATA")
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork("SYNC_ASSET_DATA", ExistingPeriodicWorkPolicy.KEEP, periodicWorkLoadDataSyncRequest);


        // The observer follows this request's id, so when KEEP retains an earlier request it may
        // only see null, which is skipped; it only logs state changes.
        final LiveData<WorkInfo> periodicSyncWorkLiveData = workManager.getWorkInfoByIdLiveData(periodicWorkLoadDataSyncRequest.getId());
        periodicSyncWorkLiveData.observe(MainActivity.this, workStatus -> {
            if (workStatus != null)
                Log.d(LOGGER_TAG, String.format("Work Info for PeriodicDataSync change: [%s] [%s]", workStatus.getId(), workStatus.getState()));
        });

        String msg = String.format("Queued PeriodicDataSyncWorker id:%s", periodicWorkLoadDataSyncRequest.getId().toString());
        Log.d(LOGGER_TAG, msg);
    }

    /**
     * Cancels both unique jobs by name; used on logout and when the activity finishes.
     */
    private void cancelWorkRequests() {
        WorkManager.getInstance(this).cancelUniqueWork("SYNC_APP_DATA");
        WorkManager.getInstance(this).cancelUniqueWork("SYNC_ASSET_DATA");
    }

    /**
     * Items are removed from this menu instance for good, so later lookups of them, such as the
     * bench-test lines in onCreate, find nothing.
     */
    private void toggleMenuItems() {
        boolean isIntegratedMode = (GlobalState.getInstance().getOperationalMode() == Enums.OperationalMode.Integrated);
        if (isIntegratedMode) {
            navigationView.getMenu().removeItem(R.id.menu_action_change_password);
        }

        boolean isDebugEnabled = GlobalState.getInstance().getAppSettings().getEnableDebugOptions();
        if (!isDebugEnabled) {
            navigationView.getMenu().removeItem(R.id.menu_action_bench_test);
            navigationView.getMenu().removeItem(R.id.menu_action_select_camera_type);
        }
    }

    /**
     * Declining the license closes the app and its task.
     */
    @Override
    public void onCancelAcceptDialogCancelClick() {
        this.finishActivityAndTask();
    }

    @Override
    public void onCancelAcceptDialogAcceptClick() {
        // Records acceptance with the current version name, then reruns startup, where
        // shouldShowEula now returns false and the next check begins. apply updates the in-memory
        // preferences at once, so the rerun sees the new values.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
        sharedPref.edit()
                .putBoolean(getString(R.string.pref_is_eula_agreement_accepted), true)
                .putString(getString(R.string.pref_last_app_version_with_accepted_eula_agreement), DistributionService.getInstance().getVersionName(this))
                .apply();
        this.handleOnCreateAndStartup();
    }

    /**
     * Persists the chosen camera type, which the camera selection dialog, unit changes and
     * firmware button updates read later, then updates the firmware menu item.
     */
    @Override
    public void onCameraTypeDialogDismissed(Boolean isSmartCameraSelected) {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.sharedpreferencefile), MODE_PRIVATE);
        sharedPref.edit()
                .putBoolean(getString(R.string.pref_if_smartcamera_selected), isSmartCameraSelected)
                .apply();

        this.toggleUpgradeFirmwareMenu(isSmartCameraSelected);
    }

    @Override
    public void onEventTypeSelected(String eventTypeCode, String eventTypeText) {
        showEventDetails(eventTypeCode, eventTypeText);
    }

    /**
     * Posts the app-running notification through the context held by GlobalState; posting again
     * with the same id replaces the earlier notification rather than adding another.
     */
    private void createAppRunningNotification() {
        int NOTIFICATION_ID = 8675999;
        Notification appRunningNotification = NotificationUtilities.SetupNotification(GlobalState.getInstance().getContext(),
                NOTIFICATION_ID,
                getString(R.string.app_notification_title),
                getString(R.string.app_running_message),
                true);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(GlobalState.getInstance().getContext());
        notificationManager.notify(NOTIFICATION_ID, appRunningNotification);
    }
}
