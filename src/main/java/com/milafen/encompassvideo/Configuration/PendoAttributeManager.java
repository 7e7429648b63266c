/*
 * Gathers app, device and user details into a map of string attributes and passes it to the Insert
 * SDK when it is initialised. The visitor id comes from the user name and the account id from the
 * company name. The user is captured from GlobalState in the constructor.
 * initializePendoAttributes then fills the map and starts the SDK, and it relies on GlobalState's
 * application context and AppSettings.
 */
package com.milafen.encompassvideo.Configuration;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Utility.DeviceUtilities;
import com.milafen.encompassvideo.Utility.FileUtility;
import com.milafen.encompassvideo.Utility.NetworkUtilities;

import java.util.HashMap;
import java.util.Map;

import sdk.insert.io.Insert;

/**
 * Pendo attribute values have to be strings so booleans will be converted to display friendly text
 */
public class PendoAttributeManager {

    private static final String FALSE_TEXT = "No";
    private static final String TRUE_TEXT = "Yes";
    private GlobalState _globalState;
    /**
     * Captured once at construction, so a user set in GlobalState afterwards is not seen by this
     * object.
     */
    private KmbUser _currentUser;
    /**
     * Keys are only added or overwritten and never cleared, so user keys from an earlier load
     * remain after a later load that has no user.
     */
    private Map<String, String> mUserData = new HashMap<>();

    public PendoAttributeManager(GlobalState globalState) {
        _globalState = globalState;
        if (_globalState != null) {
            _currentUser = _globalState.getCurrentKmbUser();
        }
    }

    public void initializePendoAttributes() {
        loadUserData();
        Insert.InsertInitParams params = new Insert.InsertInitParams();
        // With no current user the name keys are never put, so get returns null for both the
        // visitor id and the account id.
        params.setVisitorId(mUserData.get("UserName"));
        params.setAccountId(mUserData.get("CompanyName"));
        params.setUserData(mUserData);
        // Requires a non-null GlobalState with its application context set, even though the
        // constructor accepts null.
        Insert.initSDK((Application) _globalState.getContext().getApplicationContext(),
                _globalState.getAppSettings().getPendoActivationKey(), "ExampleCompany", params);
    }

    private void loadUserData(){
        loadAppAttributes();
        loadUserAndCompanyAttributes();
    }
    private void loadAppAttributes(){
        mUserData.put("AppVersion", (getPackageVersionName()));
        mUserData.put("IsNetworkAvailable", NetworkUtilities.VerifyNetworkConnection(_globalState.getContext()) ? TRUE_TEXT : FALSE_TEXT);
        mUserData.put("ModelNumber", DeviceUtilities.GetDeviceName());
        mUserData.put("OSVersion", DeviceUtilities.GetSDKVersion());
        mUserData.put("IsComplianceTablet", FileUtility.IsComplianceTabletFileInstalled() ? TRUE_TEXT : FALSE_TEXT);
    }
    private void loadUserAndCompanyAttributes(){
        // The user attributes are skipped entirely when no user was captured.
        if (_currentUser != null){
            mUserData.put("UserName", _currentUser.KMBUserName);
            mUserData.put("EmployeeName", _currentUser.FullName);
            mUserData.put("EmployeeId", _currentUser.DmoEmployeeId);
            mUserData.put("CompanyName", _currentUser.CompanyName);
        }
    }
    private String getPackageVersionName(){
        Context context = _globalState.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 request only the basic package info. If the package is not found,
            // packageInfo stays null and AppVersion becomes an empty string.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // safe to ignore
        }
        return packageInfo != null ? packageInfo.versionName : "";
    }
}
