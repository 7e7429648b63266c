package com.milafen.encompassvideo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.KMBHelper;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.ViewModel.KmbViewModel;
import com.milafen.encompassvideo.ViewModel.KmbViewModelFactory;

/**
 * This activity handles messages received from KMB. The action in the intent which
 * launched this activity determines what action to take.
 */
public class KellerMobileCommunicationActivity extends AppCompatActivity {
    private final String LOGGER_TAG = "[KMBCommunication]";
    private KmbViewModel _kmbViewModel;
    private static final String REQUEST_KEY_SECRETKEY = "secretKey";
    public final static String ENCVIDEO_KMB_ACTIVITY_NAME = "com.milafen.encompassvideo.KellerMobileCommunicationActivity";
    public final static String KMB_ENCVIDEO_ACTIVITY_NAME = "com.milafen.kmb.EncompassVideoCommunicationActivity";

    // request the action name
    public final static String SENDREQUESTKMEUSERINFO_ACION = "sendrequestKmbUserInto";
    public final static String REQUESTKMBUSERINFO_ACTION = KMB_ENCVIDEO_ACTIVITY_NAME + ".requestkmbuserinfo";

    // send user information
    public final static String KMBUSERINFORMATION_ACTION = ENCVIDEO_KMB_ACTIVITY_NAME + ".kmbuserinformation";

    // log out action
    public final static String KMBLOGOUT_ACTION = ENCVIDEO_KMB_ACTIVITY_NAME + ".signalkmblogout";

    // activate ELD action
    public static final String KMBACTIVATEELD_ACTION = ENCVIDEO_KMB_ACTIVITY_NAME + ".signalkmbactivateeld";

    // team driver switch action
    public static final String KMBTEAMDRIVERSWITCH_ACTION = ENCVIDEO_KMB_ACTIVITY_NAME + ".signalkmbateamdriverswitch";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get instance of the view model
        _kmbViewModel = ViewModelProviders.of(this, KmbViewModelFactory.getInstance(getApplication())).get(KmbViewModel.class);
        Intent receivedIntent = getIntent();
        // An intent without an action matches no case and only finishes the activity.
        String receivedIntentAction = receivedIntent.getAction() == null ? "" : receivedIntent.getAction();
        switch (receivedIntentAction) {
            case SENDREQUESTKMEUSERINFO_ACION:
                requestKmbUserInfo();
                break;
            case KMBUSERINFORMATION_ACTION:
                handleKmbUserInformation(receivedIntent);
                break;
            case KMBACTIVATEELD_ACTION:
                handleKmbActivateEldAction(receivedIntent);
                break;
            case KMBTEAMDRIVERSWITCH_ACTION:
                handleKmbTeamDriverSwitchAction(receivedIntent);
                break;
            case KMBLOGOUT_ACTION:
                handleKmbLogoutAction(receivedIntent);
                break;
        }
        finish();
    }

    /**
     * Handles the KMBLOGOUT_ACTION, and is also used when KMB reports that no user is logged in.
     * The intent needs to also contain the right secretKey.
     * @param intent that was passed into this activity onCreate
     */
    private void handleKmbLogoutAction(Intent intent) {
        // make sure the app has been started up
        if (!GlobalState.getInstance().getHasBeenStarted()) {
            return;
        }

        // make sure the app is in an integrated operational mode and not disabled
        if (GlobalState.getInstance().getOperationalMode() != Enums.OperationalMode.Integrated) {
            return;
        }

        // log debugging information
        debugIntent(intent);

        // validate the secret key
        if (!validateSecretKey(intent)) {
            return;
        }

        // clear the KMB view model
        Log.d(LOGGER_TAG, "handleKmbLogoutAction reset KMB viewModel");
        _kmbViewModel.initializeForKmbLogout();

        // perform the log out actions
        UserService.getInstance().performLogoutActions();
    }

    /**
     * Handles the KMBACTIVATEELD_ACTION. The intent needs to also contain the right secretKey. Information about the
     * tractor in which the ELD is being activated is part of the provided intent extras.
     * @param intent that was passed into this activity onCreate
     */
    private void handleKmbActivateEldAction(Intent intent) {
        // make sure the app has been started up
        if (!GlobalState.getInstance().getHasBeenStarted()) {
            return;
        }

        // make sure the app is in an integrated operational mode and not disabled
        if (GlobalState.getInstance().getOperationalMode() != Enums.OperationalMode.Integrated) {
            return;
        }

        // log debugging information
        debugIntent(intent);

        // validate the secret key
        if (!validateSecretKey(intent)) {
            return;
        }

        // get the information from the intent related to the ELD
        String eldTractorNumber = null;
        if (intent.hasExtra("eld_tractorNumber")) {
            eldTractorNumber = intent.getStringExtra("eld_tractorNumber");
        }

        String eldSerialNumber = null;
        if (intent.hasExtra("eld_serialNumber")) {
            eldSerialNumber = intent.getStringExtra("eld_serialNumber");
        }

        boolean eldIsOnline = false;
        if (intent.hasExtra("eld_isOnline")) {
            eldIsOnline = intent.getBooleanExtra("eld_isOnline", false);
        }

        Log.d(LOGGER_TAG, String.format("handleKmbActivateEldAction eldTractorNumber:[%s] eldSerialNumber:[%s] eldIsOnline:[%b]", // NOTRANS
                eldTractorNumber,
                eldSerialNumber,
                eldIsOnline
        ));

        // perform the actions to activate the ELD
        UnitService.getInstance().performActivateEldActions(eldTractorNumber, eldSerialNumber, eldIsOnline);
    }

    /**
     * Handles the KMBTEAMDRIVERSWITCH_ACTION. The intent needs to also contain the right secretKey. Information
     * about the newly selected team driver is part of the provided intent extras.
     * @param intent that was passed into this activity onCreate
     */
    private void handleKmbTeamDriverSwitchAction(Intent intent) {
        // make sure the app has been started up
        if (!GlobalState.getInstance().getHasBeenStarted()) {
            return;
        }

        // make sure the app is in an integrated operational mode and not disabled
        if (GlobalState.getInstance().getOperationalMode() != Enums.OperationalMode.Integrated) {
            return;
        }

        // log debugging information
        debugIntent(intent);

        // validate the secret key
        if (!validateSecretKey(intent)) {
            return;
        }

        // get the information from the intent related to the team driver who was clicked
        String dmoEmployeeId = null;
        if (intent.hasExtra("dmoEmployeeId")) {
            dmoEmployeeId = intent.getStringExtra("dmoEmployeeId");
        }
        String employeeCode = null;
        if (intent.hasExtra("employeeCode")) {
            employeeCode = intent.getStringExtra("employeeCode");
        }
        String employeeFullName = null;
        if (intent.hasExtra("employeeFullName")) {
            employeeFullName = intent.getStringExtra("employeeFullName");
        }

        Log.d(LOGGER_TAG, String.format("handleKmbTeamDriverSwitchAction employeeCode: [%s] employeeFullName: [%s] dmoEmployeeId: [%s]", // NOTRANS
                employeeCode,
                employeeFullName,
                dmoEmployeeId
        ));

        // perform the team driver switch actions
        UserService.getInstance().performTeamDriverSwitchActions(employeeCode, employeeFullName, dmoEmployeeId);
    }

    /**
     * Asks KMB for the user information, passing along the secretKey.
     */
    private void requestKmbUserInfo() {
        Log.d(LOGGER_TAG, "requestKmbUserInfo");

        // The secret goes only to the installed KMB package, never to any app declaring the action.
        String kmbPackageName = KMBHelper.getKmbPackageName(this);
        Intent requestKmbUserInfoIntent = new Intent(REQUESTKMBUSERINFO_ACTION);
        requestKmbUserInfoIntent.setPackage(kmbPackageName);
        requestKmbUserInfoIntent.setType("text/plain");
        requestKmbUserInfoIntent.putExtra(REQUEST_KEY_SECRETKEY, GlobalState.getInstance().getAppSettingsFromContext(this).getKmbSecretKey());
        if (kmbPackageName != null && requestKmbUserInfoIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(requestKmbUserInfoIntent);
        } else {
            Log.e(LOGGER_TAG, String.format("requestKmbUserInfo: Unable to resolve activity for the intent")); // NOTRANS
        }
    }

    /**
     * Handles the KMBUSERINFORMATION_ACTION. The intent needs to also contain the right secretKey.
     * @param intent that was passed into this activity onCreate
     */
    private void handleKmbUserInformation(Intent intent) {
        // make sure the app has been started up
        if (!GlobalState.getInstance().getHasBeenStarted()) {
            Log.d(LOGGER_TAG, "handleKmbUserInformation set the operational mode to integrated, and start the app"); // NOTRANS
            GlobalState.getInstance().setOperationalMode(Enums.OperationalMode.Integrated);
            DeviceUtilities.bringAppToForeground(this);
            return;
        }

        // make sure the app is in an integrated operational mode and not disabled
        if (GlobalState.getInstance().getOperationalMode() != Enums.OperationalMode.Integrated) {
            return;
        }

        // log debugging information
        debugIntent(intent);

        // validate the secret key
        if (!validateSecretKey(intent)) {
            return;
        }

        // get the isLoggedIn flag
        boolean isLoggedIn = intent.getBooleanExtra("isLoggedIn", false);

        // put all the KMB user information into the kmbViewModel
        _kmbViewModel.initializeFromIntent(intent);
        Log.d(LOGGER_TAG, String.format("handleKmbUserInformation received from KMB isLoggedIn: [%b] CompanyId: [%s] EmployeeId: [%s] Name: [%s]", // NOTRANS
                isLoggedIn,
                _kmbViewModel.getDmoCompanyId(),
                _kmbViewModel.getDmoEmployeeId(),
                _kmbViewModel.getEmployeeFullName()));

        // If KMB is logged in, perform the login activity. If KMB is not logged in, perform the logout activity
        if (isLoggedIn) {
            UserService.getInstance().performIntegratedLoginActions(_kmbViewModel);
        } else {
            handleKmbLogoutAction(intent);
        }
    }

    /**
     * Validate that the given intent contains a key that matches the secretKey
     * @param intent that was passed into this activity onCreate
     * @return true if the intent contains a key that matches the secretKey. False otherwise.
     */
    private boolean validateSecretKey(Intent intent) {
        if (!intent.hasExtra(REQUEST_KEY_SECRETKEY)) {
            Log.e(LOGGER_TAG, "validateSecretKey no secretKey found"); // NOTRANS
            return false;
        }

        String misSecretReceived = intent.getStringExtra(REQUEST_KEY_SECRETKEY);
        if (TextUtils.isEmpty(misSecretReceived)) {
            Log.e(LOGGER_TAG, "validateSecretKey secretKey found inside the intent, but it's empty"); // NOTRANS
            return false;
        }

        // key mismatch
        if(!misSecretReceived.equals(GlobalState.getInstance().getAppSettingsFromContext(getApplicationContext()).getKmbSecretKey())) {
            Log.e(LOGGER_TAG, "validateSecretKey invalid secretKey found"); // NOTRANS
            return false;
        }

        return true;
    }

    /**
     * Debug all of the information inside the extras of the given intent
     * @param intent contains information about the action and extras
     */
    private void debugIntent(Intent intent) {
        Bundle incomingBundle = intent.getExtras();
        StringBuilder strBundleInformation = new StringBuilder("Bundle{"); // NOTRANS

        if (incomingBundle != null) {
            for (String key : incomingBundle.keySet()) {
                // Don't print out anything about the secret key or passwords
                if (key.toLowerCase().contains("secret") || key.toLowerCase().contains("password")) // NOTRANS
                    continue;

                String value = String.format(" [%s] => [%s];", key, incomingBundle.get(key)); // NOTRANS
                strBundleInformation.append(value);
            }
        }
        strBundleInformation.append(" }Bundle"); // NOTRANS

        Log.d(LOGGER_TAG, String.format("Intent action: [%s] extras: [%s]", // NOTRANS
                intent.getAction(),
                strBundleInformation));
    }
}
