/*
 * Shared activity base that registers itself with GlobalState as the alert context, starts App
 * Center crash and analytics reporting on first creation, and runs a runtime-permission flow.
 * checkPermissionsAndAsk finds the missing permissions and either shows a rationale dialog or
 * requests them directly; once a rationale has been shown, later requests that need no rationale
 * open a dialog that leads to the app's settings screen instead. The system's answer returns
 * through onRequestPermissionsResult, which logs each grant and hands the request to
 * continueFromRequest. The class also locks and unlocks screen rotation, tears down the app's
 * services before killing the process, and shows one information dialog at a time through a static
 * flag.
 */
package com.milafen.encompassvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Services.CameraService;
import com.milafen.encompassvideo.Services.DistributionService;
import com.milafen.encompassvideo.Services.IoTHubService;
import com.milafen.encompassvideo.Services.NetworkDataService;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.UserDataSyncService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Services.VideoEventService;
import com.milafen.encompassvideo.Services.VideoSettingsService;
import com.milafen.encompassvideo.Services.VideoTripService;
import com.milafen.encompassvideo.Utility.CustomCrashListener;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.Utility.NotificationUtilities;
import com.milafen.encompassvideo.ViewModel.CameraServiceViewModelFactory;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModelFactory;
import com.milafen.encompassvideo.ViewModel.DashboardViewModelFactory;
import com.milafen.encompassvideo.ViewModel.FirmwareUpdateViewModelFactory;
import com.milafen.encompassvideo.ViewModel.UnitViewModelFactory;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.CustomProperties;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity
{
    private final String LOGGER_TAG = "[BaseActivity]";

    /**
     * Request code passed to startActivityForResult when the permission flow opens the app details
     * settings screen.
     */
    public static final int PERMISSION_SETTINGS = 567;
    /**
     * Static, so every activity in the process shares it. While true, showNotification ignores new
     * calls. Only the shown dialog's button callback sets it back to false.
     */
    private static boolean _notificationDisplayed = false;

    /**
     * Holds the first request for which a rationale was shown, and nothing in this class clears
     * it. Once it is non-null, a later request with missing permissions and no rationale goes to
     * the settings dialog instead of the system prompt. The field is per instance, so a recreated
     * activity starts again with null.
     */
    private Enums.PermissionRequest _currentPermissionRequestForExplanation;

    // **********************************************************************
    // Base Activity Methods
    // **********************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // we need this to display alerts
        GlobalState.getInstance().setActivityContext(this);
        super.onCreate(savedInstanceState);

        // savedInstanceState is non-null only when the system recreates the activity, for example
        // after a configuration change.
        boolean isRecreating = savedInstanceState != null;

        // only setup app center crash handling for initial creation by activities that use base activity
        if( !isRecreating ) {
            // The crash listener and log URL are set before AppCenter.start, so they are already
            // in place when the Analytics and Crashes modules start.
            Crashes.setListener(new CustomCrashListener());
            String appCenterApplicationKey = GlobalState.getInstance().getAppSettings().getAppCenterApplicationKey();
            AppCenter.setLogUrl(GlobalState.getInstance().getAppSettings().getAppCenterLogUrl());
            AppCenter.start(getApplication(), appCenterApplicationKey, Analytics.class, Crashes.class);
            // Tags every report with the app version name that DistributionService reads from the
            // global context.
            CustomProperties customProperties = new CustomProperties()
                    .set("appVersion", DistributionService.getInstance().getVersionName(GlobalState.getInstance().getContext()));
            AppCenter.setCustomProperties(customProperties);
        }
    }

    /**
     * Returns true only when every permission is already granted. Below API 23 it returns true
     * without checking. A false result means a dialog or request is now pending, and the answer
     * arrives later through onRequestPermissionsResult. Example: {CAMERA, RECORD_AUDIO} with only
     * CAMERA granted gives permissionsNeeded = {RECORD_AUDIO} and returns false.
     */
    public boolean checkPermissionsAndAsk(String[] permissions, Enums.PermissionRequest requestCode)
    {
        boolean allPermissionsGranted = true;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {    // v23
            String[] permissionsNeeded = checkMissingPermissions( permissions, requestCode );

            if ( permissionsNeeded.length > 0 ) {
                // A rationale is shown when any single missing permission asks for one. The loop
                // does not stop early, but the outcome is the same.
                boolean shouldShowReason = false;
                for( String permission : permissionsNeeded )
                {
                    if ( shouldShowRequestPermissionRationale(permission) ) { shouldShowReason = true; }
                }

                if ( shouldShowReason ) {
                    Log.i( LOGGER_TAG, "Showing explanation for " + requestCode.getRequest( this ) + "." );

                    // Remember the first request for which an explanation was shown.
                    if( _currentPermissionRequestForExplanation == null )
                    {
                        _currentPermissionRequestForExplanation = requestCode;
                    }

                    // The system request is deferred until the user presses OK in the explanation
                    // dialog.
                    showExplanation( permissionsNeeded, requestCode );
                }
                else {
                    Log.i( LOGGER_TAG, "Requesting permissions for " + requestCode.getRequest( this ) + "." );

                    // _currentPermissionRequestForExplanation is null as long as no explanation has been shown.
                    if( _currentPermissionRequestForExplanation == null )
                    {
                        // The enum's integer value becomes the request code, and
                        // onRequestPermissionsResult turns it back into the enum.
                        requestPermissions( permissionsNeeded, requestCode.getValue() );
                    }
                    else { // An explanation was already shown and permissions are still missing.

                        // The user will need to go to settings to give us the necessary permissions, so show them the settings screen.
                        Log.i( LOGGER_TAG, "Detected failed permissions for " + requestCode.getRequest( this ) + "." );
                        // The message depends on the API level: below Q it uses
                        // permissions_required_below_Q, otherwise permissions_required.
                        NotificationUtilities.showInformationDialog(
                                this,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? R.string.permissions_required_below_Q : R.string.permissions_required, (dialogInterface, i) ->
                                {
                                    // Show the settings...
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);

                                    // If no activity can handle the settings intent, pressing the
                                    // button does nothing further.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivityForResult(intent, PERMISSION_SETTINGS);
                                    }
                                },
                                null
                        );

                    }
                }
            }
            else {
                Log.i( LOGGER_TAG, "*** All permissions already granted." );
            }

            // Based on the list checked when the call began, so the result stays false even if the
            // user grants the permissions from the dialogs it opened.
            allPermissionsGranted = (permissionsNeeded.length == 0);
        }

        return allPermissionsGranted;
    }

    /**
     * The dialog cannot be cancelled, so pressing OK is the only way past it, and OK is what
     * triggers requestPermissions.
     */
    private void showExplanation(final String[] permissionsNeeded, final Enums.PermissionRequest requestCode)
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {    // v23
            new AlertDialog.Builder(this)
                    .setTitle(R.string.requesting_permissions)
                    .setMessage(requestCode.getExplanation(this))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i( LOGGER_TAG, "Requesting permissions for " + requestCode.getRequest( BaseActivity.this ) + "." );
                            requestPermissions( permissionsNeeded, requestCode.getValue() );
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns the permissions not yet granted, in their input order. The array is empty when all
     * are granted or the input is empty.
     */
    private String[] checkMissingPermissions( String[] permissions, Enums.PermissionRequest requestCode )
    {
        ArrayList<String> permissionNotGrantedList = new ArrayList<>();

        Log.i( LOGGER_TAG, "Checking permissions for " + requestCode.getRequest( this ) + ":" );

        for( String permission : permissions )
        {
            if ( ContextCompat.checkSelfPermission( this, permission ) != PackageManager.PERMISSION_GRANTED )
            {
                Log.i( LOGGER_TAG, "--- " + permission + " not granted yet." );
                permissionNotGrantedList.add( permission );
            }
            else
            {
                Log.i( LOGGER_TAG, "*** " + permission + " already granted." );
            }
        }

        return permissionNotGrantedList.toArray( new String[permissionNotGrantedList.size()] );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults ) {
        // The integer is the getValue() code that the request paths in this class passed to
        // requestPermissions.
        Enums.PermissionRequest request = Enums.PermissionRequest.valueOf(requestCode);
        Log.i( LOGGER_TAG, "Checking permission grant results for " + request.getRequest( this ) + "." );

        // grantResults runs parallel to permissions. When both arrays are empty, the loop is
        // skipped but continueFromRequest still runs.
        for( int i = 0; i < permissions.length; i++ )
        {
            if( grantResults[i] == PackageManager.PERMISSION_GRANTED )
            {
                Log.i( LOGGER_TAG, "*** " + permissions[i] + " has been granted for " + request.getRequest(this) );
            }
            else
            {
                Log.e( LOGGER_TAG, "!!! " + permissions[i] + " has been DENIED for " + request.getRequest(this) );
            }
        }

        // On Android Q and later, ACCESS_BACKGROUND_LOCATION is checked separately.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
            // Checked directly rather than taken from the result arrays, and the outcome is only
            // logged; it does not change the flow.
            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e( LOGGER_TAG, "*** android.permission.ACCESS_BACKGROUND_LOCATION has been DENIED for " + request.getRequest(this) );
            } else {
                Log.i( LOGGER_TAG, "*** android.permission.ACCESS_BACKGROUND_LOCATION has been granted for " + request.getRequest(this) );
            }
        }

        // The continuation runs whether the permissions were granted or denied, so it has to cope
        // with permissions still missing.
        continueFromRequest( request );
    }

    /**
     * Only MAIN_ACTIVITY_HANDLEONCREATEANDSTARTUP has a continuation, and only when this activity
     * is a MainActivity. Every other request ends here.
     */
    private void continueFromRequest( Enums.PermissionRequest requestCode )
    {
        switch( requestCode ) {
            case MAIN_ACTIVITY_HANDLEONCREATEANDSTARTUP:
                if (this instanceof MainActivity ) {
                    ((MainActivity)this).handleOnCreateAndStartup();
                }
                break;
        }
    }

    // **********************************************************************
    // Orientation Lock Methods
    // **********************************************************************

    public void LockScreenRotation() {
        // Pins the requested orientation to the current one by combining the orientation class
        // with the display rotation. In portrait, rotation 90 or 180 gives reverse portrait, and 0
        // or 270 gives portrait. In landscape, 0 or 90 gives landscape, and 180 or 270 gives
        // reverse landscape. Example: a landscape screen at ROTATION_270 is locked to
        // REVERSE_LANDSCAPE.
        switch (DeviceUtilities.getDeviceOrientation(this)) {
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                    case Surface.ROTATION_0:
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                    case Surface.ROTATION_270:
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                }
                break;
            // Any orientation other than portrait or landscape gets the same rotation mapping as
            // portrait.
            default:
                Log.e("Unknown Orientation", "An unknown screen orientation was detected while attempting to lock the screen rotation. Handling as portrait mode...");
                switch (getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                    case Surface.ROTATION_0:
                    default:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                }
                break;
        }
    }

    /**
     * Hands orientation back to the sensor, so any of the four orientations can follow the device
     * again.
     */
    public void UnlockScreenRotation() { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); }

    // **********************************************************************
    // Cleanup
    // **********************************************************************

    public void disposeResources()
    {
        // Reads the context from GlobalState, so this has to run before GlobalState.dispose at the
        // end of this method.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from( GlobalState.getInstance().getContext() );
        notificationManager.cancel( 8675999 );

        // Each service singleton is disposed with the application context, followed by the
        // view-model factories.
        AppDatabase.dispose( getApplicationContext() );
        NetworkDataService.dispose( getApplicationContext() );
        UnitService.dispose( getApplicationContext() );
        UserService.dispose( getApplicationContext() );
        VideoEventService.dispose( getApplicationContext() );
        VideoSettingsService.dispose( getApplicationContext() );
        DistributionService.dispose( getApplicationContext() );
        VideoTripService.dispose( getApplicationContext() );
        IoTHubService.dispose(getApplicationContext());
        UserDataSyncService.dispose(getApplicationContext());

        DashboardViewModelFactory.dispose();
        FirmwareUpdateViewModelFactory.dispose();
        CameraServiceViewModelFactory.dispose();
        UnitViewModelFactory.dispose();
        CheckForUpdatesViewModelFactory.dispose();

        CameraService.dispose( getApplicationContext() );
        GlobalState.dispose( getApplicationContext() );

        // Ends this process, so nothing after this call runs and callers should not expect the
        // method to return normally.
        Process.killProcess( Process.myPid() );
    }

    // **********************************************************************
    // Utility Methods
    // **********************************************************************

    public void showNotification( final int notificationResId )
    {
        // The flag is set on the calling thread right after the dialog is posted to the UI thread.
        // A second call made before the dialog appears is therefore already ignored.
        if( !_notificationDisplayed )
        {
            runOnUiThread( () -> NotificationUtilities.showInformationDialog( this, notificationResId, ( dialog, which ) -> _notificationDisplayed = false ) );
            _notificationDisplayed = true;
        }
    }
}
