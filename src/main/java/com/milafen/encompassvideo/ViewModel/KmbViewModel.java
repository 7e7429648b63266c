/*
 * Holds the signed-in user's account, company, fleet and ELD details, received as Intent extras
 * under the public key constants, and exposes them through plain getters. initializeFromIntent
 * copies only the extras that are present, so a partial Intent leaves earlier values in place.
 * initializeForKmbLogout resets every field to null or false. Nothing here is observable, so
 * screens must read values after initialization rather than wait to be notified.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;

public class KmbViewModel extends AndroidViewModel {

    //KMB Keys
    public static final String GETUSERINFO_RESULT_KEY_EMPLOYEECODE = "employeeCode";
    /**
     * Each key must match the extra name exactly as the Intent's sender writes it;
     * initializeFromIntent reads with these same constants.
     */
    public static final String GETUSERINFO_RESULT_KEY_EMPLOYEEFULLNAME = "employeeFullName";
    public static final String GETUSERINFO_RESULT_KEY_KMBUSERNAME = "kmbUsername";
    public static final String GETUSERINFO_RESULT_KEY_KMBPASSWORD = "kmbPassword";
    public static final String GETUSERINFO_RESULT_KEY_ELD_TRACTORNUMBER = "eld_tractorNumber";
    public static final String GETUSERINFO_RESULT_KEY_ELD_SERIALNUMBER = "eld_serialNumber";
    public static final String GETUSERINFO_RESULT_KEY_ELD_ISONLINE = "eld_isOnline";
    public static final String GETUSERINFO_RESULT_KEY_DMOPASSWORD = "dmoPassword";
    public static final String GETUSERINFO_RESULT_KEY_DMOCOMPANYNAME = "dmoCompanyName";
    public static final String GETUSERINFO_RESULT_KEY_DMOCOMPANYID = "dmoCompanyId";
    public static final String GETUSERINFO_RESULT_KEY_DMOUSERNAME = "dmoUsername";
    public static final String GETUSERINFO_RESULT_KEY_DMOEMPLOYEEID = "dmoEmployeeId";
    public static final String GETUSERINFO_RESULT_KEY_FLEETID = "fleetId";
    public static final String GETUSERINFO_RESULT_KEY_ISVIDEOINTEGRATIONENABLED = "isVideoIntegrationEnabled";

    private String _kmbUserPassword;
    private String _kmbUsername;

    private String _dmoUsername;
    private String _dmoPassword;
    private String _dmoCompanyName;
    private String _dmoCompanyId;
    private String _dmoEmployeeId;
    private String _employeeCode;
    private String _employeeFullName;
    private String _eldTractorNumber;
    private String _eldSerialNumber;
    /**
     * Both booleans start false, which is the same state initializeForKmbLogout restores.
     */
    private boolean _isEldOnline;
    private String _lmFleetId;
    private boolean _isVideoIntegrationEnabled;

    public KmbViewModel(Application application) {
        super(application);
    }

    /**
     * A null intent throws on the first hasExtra. Every field is guarded, so a key absent from the
     * Intent keeps the value from an earlier call instead of being cleared; call
     * initializeForKmbLogout first to start empty.
     */
    public void initializeFromIntent(Intent intent) {
        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_KMBUSERNAME)) {
            _kmbUsername = intent.getStringExtra(GETUSERINFO_RESULT_KEY_KMBUSERNAME);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_KMBPASSWORD)) {
            _kmbUserPassword = intent.getStringExtra(GETUSERINFO_RESULT_KEY_KMBPASSWORD);
        }

        // getStringExtra yields null when the extra holds a non-String value, so a present but
        // numeric value here or below overwrites the field with null.
        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_DMOCOMPANYID)) {
            _dmoCompanyId = intent.getStringExtra(GETUSERINFO_RESULT_KEY_DMOCOMPANYID);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_DMOCOMPANYNAME)) {
            _dmoCompanyName = intent.getStringExtra(GETUSERINFO_RESULT_KEY_DMOCOMPANYNAME);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_DMOUSERNAME)) {
            _dmoUsername = intent.getStringExtra(GETUSERINFO_RESULT_KEY_DMOUSERNAME);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_DMOPASSWORD)) {
            _dmoPassword = intent.getStringExtra(GETUSERINFO_RESULT_KEY_DMOPASSWORD);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_FLEETID)) {
            _lmFleetId = intent.getStringExtra(GETUSERINFO_RESULT_KEY_FLEETID);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_ISVIDEOINTEGRATIONENABLED)) {
            // The default applies only when the extra exists but is not a boolean. Here that reads
            // as true, while the ELD online flag below falls back to false.
            _isVideoIntegrationEnabled = intent.getBooleanExtra(GETUSERINFO_RESULT_KEY_ISVIDEOINTEGRATIONENABLED, true);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_DMOEMPLOYEEID)) {
            _dmoEmployeeId = intent.getStringExtra(GETUSERINFO_RESULT_KEY_DMOEMPLOYEEID);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_EMPLOYEECODE)) {
            _employeeCode = intent.getStringExtra(GETUSERINFO_RESULT_KEY_EMPLOYEECODE);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_EMPLOYEEFULLNAME)) {
            _employeeFullName = intent.getStringExtra(GETUSERINFO_RESULT_KEY_EMPLOYEEFULLNAME);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_ELD_TRACTORNUMBER)) {
            _eldTractorNumber = intent.getStringExtra(GETUSERINFO_RESULT_KEY_ELD_TRACTORNUMBER);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_ELD_SERIALNUMBER)) {
            _eldSerialNumber = intent.getStringExtra(GETUSERINFO_RESULT_KEY_ELD_SERIALNUMBER);
        }

        if (intent.hasExtra(GETUSERINFO_RESULT_KEY_ELD_ISONLINE)) {
            _isEldOnline = intent.getBooleanExtra(GETUSERINFO_RESULT_KEY_ELD_ISONLINE, false);
        }
    }

    /**
     * Resets all fourteen fields, matching a fresh instance; the key constants are untouched.
     */
    public void initializeForKmbLogout() {
        _dmoEmployeeId = null;
        _dmoPassword = null;
        _dmoUsername = null;
        _dmoCompanyName = null;
        _dmoCompanyId = null;
        _isEldOnline = false;
        _eldTractorNumber = null;
        _eldSerialNumber = null;
        _employeeFullName = null;
        _employeeCode = null;
        _isVideoIntegrationEnabled = false;
        _kmbUserPassword = null;
        _kmbUsername = null;
        _lmFleetId = null;
    }
    /**
     * Getters only read fields: they return null for anything not yet supplied and notify no one
     * when values change.
     */
    public String getKmbUsername() {
        return _kmbUsername;
    }

    public String getKmbPassword() {
        return _kmbUserPassword;
    }

    public String getDmoCompanyName() {
        return _dmoCompanyName;
    }

    public String getDmoCompanyId() {
        return _dmoCompanyId;
    }

    public String getDmoUsername() {
        return _dmoUsername;
    }

    public String getDmoPassword() {
        return _dmoPassword;
    }

    public String getDmoEmployeeId() {
        return _dmoEmployeeId;
    }

    public String getEmployeeCode() {
        return _employeeCode;
    }

    public String getEmployeeFullName() {
        return _employeeFullName;
    }

    /**
     * Named without the Eld prefix, but returns the value read under the eld_tractorNumber key.
     */
    public String getTractorNumber() {
        return _eldTractorNumber;
    }

    public String getEldSerialNumber() {
        return _eldSerialNumber;
    }

    public boolean getIsEldOnline() {
        return _isEldOnline;
    }

    /**
     * Returns the value read under the fleetId key; it is null before any Intent supplies it and
     * after logout.
     */
    public String getLMFleetId() {
        return _lmFleetId;
    }

    public boolean getIsVideoIntegrationEnabled() {
        return _isVideoIntegrationEnabled;
    }
}
