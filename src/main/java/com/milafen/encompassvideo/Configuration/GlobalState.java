/*
 * Process-wide singleton holding the application and activity contexts, the lazily loaded
 * AppSettings and FeatureToggles, and session state such as company, users, unit, video settings
 * and operational mode. Each instance gets a random id, so callers can tell whether the singleton
 * they saw earlier has since been replaced by dispose. restore rebuilds session state from the
 * user, unit and video-settings services. createFrom reads a base raw JSON resource and overlays
 * an optional resource with the same name plus "_local" before binding it to a class.
 * setAppContext must run before any accessor that uses the application context.
 */
package com.milafen.encompassvideo.Configuration;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.milafen.encompassvideo.Data.Entity.Company;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.User;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.R;
import com.milafen.encompassvideo.Services.UnitService;
import com.milafen.encompassvideo.Services.UserService;
import com.milafen.encompassvideo.Services.VideoSettingsService;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.JsonUtilities;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class GlobalState {

    // region Member Variables

    private static final String LOGGER_TAG = "[GlobalState]";

    /**
     * volatile makes sure a thread that reads a non-null reference in getInstance sees a fully
     * constructed object, which double-checked locking needs.
     */
    private static volatile GlobalState singleton = null;
    private boolean _hasBeenRestored = false;
    private Context _appContext = null;
    private Context _activityContext = null;
    private AppSettings _appSettings = null;
    private FeatureToggles _featureToggles = null;
    private boolean _hasBeenStarted = false;
    private boolean _applicationDataSyncPending = false;

    private UUID _instanceId;
    private Company _company = null;
    private User _loginUserEntity = null;
    private KmbUser _kmbUser = null;
    private Unit _unit = null;
    private VideoSettings _videoSettings = null;
    private Enums.OperationalMode _operationalMode = Enums.OperationalMode.Standalone;

    public UUID getInstanceId() {
        return _instanceId;
    }

    // endregion

    // region Constructor & Singleton

    public static GlobalState getInstance() {

        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each building their own instance.
        if (singleton == null) {
            synchronized (GlobalState.class) {
                if (singleton == null) {
                    singleton = new GlobalState();
                }

                return singleton;
            }
        }

        return singleton;
    }

    private GlobalState() {

        // A fresh id for every construction, so an id saved before dispose will no longer pass
        // isValid against the replacement.
        _instanceId = UUID.randomUUID();
        android.util.Log.d(LOGGER_TAG, String.format("Constructed new instance of Global state via constructor instanceId:[%s] hashCode:[%s]", _instanceId, this.hashCode()));
    }

    // endregion

    public boolean isValid(String matchInstanceId) {

        // A null id returns false rather than throwing on the comparison below.
        if (matchInstanceId == null) {

            return false;
        }

        return _instanceId.toString().equals(matchInstanceId);
    }

    public boolean getHasBeenRestored() {
        return _hasBeenRestored;
    }

    public void restore(Enums.OperationalMode operationalMode, String unitId, KmbUser kmbUser) {

        // The mode is set first and then tested below, so the company is loaded from UserService
        // only in Standalone mode.
        setOperationalMode(operationalMode);
        setCurrentKmbUser(kmbUser);

        if (operationalMode == Enums.OperationalMode.Standalone) {

            setCompany(UserService.getInstance().getCompany());
        }

        // Unit and video settings are loaded only for a non-empty id. The video settings are
        // chosen by the unit's vehicle type, so they must be looked up after the unit.
        if (unitId != null && !unitId.isEmpty()) {

            final Unit unit = UnitService.getInstance().getUnit(unitId);

            setUnit(unit);
            setVideoSettings(VideoSettingsService.getInstance().getVideoSettingsForVehicleType(unit.videoSettingVehicleTypeEnum));
        }

        // Set even when no unit was given, so the flag means restore ran, not that a unit is
        // present.
        _hasBeenRestored = true;
    }

    public void teardown(final Context context) {

        com.milafen.encompassvideo.Utility.Log.d(context, LOGGER_TAG, String.format("Teardown instanceId:[%s] hashCode:[%s]", _instanceId, this.hashCode()));

        // Only the application context is released. Settings, user and unit stay on the object.
        _appContext = null;
    }

    public static void dispose(final Context context) {

        com.milafen.encompassvideo.Utility.Log.d(context, LOGGER_TAG, String.format("dispose"));

        if (singleton != null) {

            com.milafen.encompassvideo.Utility.Log.d(context, LOGGER_TAG, String.format("dispose hashCode:[%s]", singleton.hashCode()));

            singleton.teardown(context);
        }

        // The next getInstance builds a new instance with a new id and empty state, reloading
        // settings on first use.
        singleton = null;
    }

    // region Inject Dependencies

    public void setAppContext(Application _app)
    {
        _appContext = _app;

        try {

            //DO NOT replace with static Log.d
            com.milafen.encompassvideo.Utility.Log.d(LOGGER_TAG, String.format("New AppContext received instanceId:[%s] hashCode:[%s]", _instanceId, this.hashCode()));

        } catch (Exception e) {

            // Fallback logging through Android's own Log, used if the app's Log helper throws
            // while the app is still starting up.
            android.util.Log.d(LOGGER_TAG, String.format("New AppContext received from EvApp instanceId:[%s] hashCode:[%s]", _instanceId, this.hashCode()));
        }

    }

    // endregion

    // region Instance Accessors & Properties

    public Context getContext() { return _appContext; }
    public Context getActivityContext() { return _activityContext; }
    public void setActivityContext(Context cntxt) { _activityContext = cntxt; }

    public String getString(int resId) {
        // Requires setAppContext first. After teardown the context is null again.
        return _appContext.getString(resId);
    }

    public Resources getResources() { return _appContext.getResources(); }

    public AppSettings getAppSettings() {

        // Loaded once and cached. getAppSettingsFromContext shares this cache, so whichever is
        // called first loads it and later calls ignore their context.
        if (_appSettings == null) {

            _appSettings = (AppSettings) this.createFrom(getContext(), AppSettings.class, R.raw.appsettings, "appsettings");
        }

        return _appSettings;
    }

    public AppSettings getAppSettingsFromContext(Context context) {

        if (_appSettings == null) {

            // Takes an explicit context so settings can load before setAppContext has run.
            _appSettings = (AppSettings) this.createFrom(context, AppSettings.class, R.raw.appsettings, "appsettings");
        }

        return _appSettings;

    }

    public FeatureToggles getFeatureToggles() {

        if (_featureToggles == null) {

            // Cached after first load in the same way as AppSettings.
            _featureToggles = (FeatureToggles) this.createFrom(getContext(), FeatureToggles.class, R.raw.featuretoggles, "featuretoggles");
        }

        return _featureToggles;
    }

    public boolean getHasBeenStarted() {

        com.milafen.encompassvideo.Utility.Log.d(LOGGER_TAG, String.format("getHasBeenStarted started:[%b] instanceId:[%s] hashCode:[%s]", _hasBeenStarted, _instanceId, this.hashCode()));
        return _hasBeenStarted;
    }
    public void setHasBeenStarted(boolean val) {

        com.milafen.encompassvideo.Utility.Log.d(LOGGER_TAG, String.format("setHasBeenStarted isStarted:[%b] instanceId:[%s] hashCode:[%s]", val, _instanceId, this.hashCode()));
        _hasBeenStarted = val;
    }

    public boolean getApplicationDataSyncPending() { return _applicationDataSyncPending; }
    public void setApplicationDataSyncPending(boolean val) { _applicationDataSyncPending = val; }

    public Company getCompany() { return _company; }
    public void setCompany(Company cmpy) { _company = cmpy; }

    public User getLoginUserEntity() { return _loginUserEntity; }
    public void setLoginUserEntity(User val) { _loginUserEntity = val; }

    public KmbUser getCurrentKmbUser() {

        if (_kmbUser == null) {

            // The null case is only logged. Callers still receive null and must handle it.
            com.milafen.encompassvideo.Utility.Log.d(LOGGER_TAG, String.format("getCurrentKmbUser user is null instanceId:[%s] hashCode:[%s]", _instanceId, this.hashCode()));
        }

        return _kmbUser;
    }

    public void setCurrentKmbUser(KmbUser newUser) {

        com.milafen.encompassvideo.Utility.Log.d(LOGGER_TAG, String.format("setCurrentKmbUser kmbUser==null:[%b] username:[%s] instanceId:[%s] hashCode:[%s]", (newUser==null), (newUser!=null ? newUser.KMBUserName : ""), _instanceId, this.hashCode()));

        _kmbUser = newUser;
    }

    // Can be null
    public Unit getUnit() { return _unit; }
    public void setUnit(Unit val) {

        _unit = val;
    }

    // Can be null
    public VideoSettings getVideoSettings() { return _videoSettings; }
    public void setVideoSettings(VideoSettings val) { _videoSettings = val; }

    public Enums.OperationalMode getOperationalMode() { return _operationalMode; }
    public void setOperationalMode(Enums.OperationalMode val) { _operationalMode = val; }

    // endregion

    // region Supporting Methods

    private <T> T createFrom(final Context context, final Class<T> type, final int baseResId, final String resourceName) {

        final JSONObject jsonObj = JsonUtilities.createJsonFrom(context, baseResId);

        // getIdentifier returns 0 when no raw resource named, for example, "appsettings_local"
        // exists, and in that case the base JSON is used unchanged.
        final int localResId = context.getResources().getIdentifier(resourceName+"_local", "raw", context.getPackageName());

        if (localResId > 0) {

            final JSONObject localJsonObj = JsonUtilities.createJsonFrom(context, localResId);

            Iterator<String> localItr = localJsonObj.keys();
            String key;
            while (localItr.hasNext()) {

                key = localItr.next();

                try {

                    // Each local key replaces the base value. optString stores it as a string, so
                    // an override of 30 arrives as "30".
                    jsonObj.put(key, localJsonObj.optString(key));

                } catch (Exception ex) {

                    // A failure on one key is logged and the loop goes on, leaving the base value
                    // for that key.
                    com.milafen.encompassvideo.Utility.Log.e(LOGGER_TAG, "Unhandled exception while using JSONResourceReader", ex);
                }
            }
        }

        Gson gson = new Gson();

        // Gson builds the object from field names. JSON keys with no matching field are ignored.
        return gson.fromJson(jsonObj.toString(), type);
    }

    // endregion

}
