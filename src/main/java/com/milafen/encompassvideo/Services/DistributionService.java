package com.milafen.encompassvideo.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModel;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModelFactory;

/**
 *  Stand-in service for versioning/updating. It provides the view controllers with the
 *  objects and methods they expect, while reporting the app as up to date.
 */
public class DistributionService {

    private static final String LOGGER_TAG = "[DistributionService]";
    protected static DistributionService _singleton = null;
    private CheckForUpdatesViewModel _checkForUpdatesViewModel;

    /**
     * DistributionService Constructor
     */
    public DistributionService() { }

    /**
     *  Gets Singleton instance of this class.
     */
    public static DistributionService getInstance() {
        if (_singleton == null) {
            _singleton = new DistributionService();
        }
        return _singleton;
    }

    /**
     * Obtains the check-for-updates view model for the given activity.
     *
     * @param activity The activity implementing this service.
     */
    public void registerActivity(AppCompatActivity activity) {
        // Must run before checkForUpdates, which uses this view model without a null check. The
        // view model is scoped to the activity.
        _checkForUpdatesViewModel =
                ViewModelProviders.of(activity, CheckForUpdatesViewModelFactory.getInstance(activity.getApplication()))
                        .get(CheckForUpdatesViewModel.class);
    }

    /**
     * Gets the application version name.
     *
     * @param context The context in which the app is running.
     * @return The version name of the app.
     */
    public String getVersionName(Context context) {
        // Null when the package manager cannot find this package.
        String result = null;

        try {
            PackageManager packManager = context.getPackageManager();
            PackageInfo packInfo = packManager.getPackageInfo(context.getPackageName(), 0);
            result = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) { }


        return result;
    }

    public void checkForUpdates(){
        // postValue may be called from any thread. Observers then see no version, no notes and
        // AppIsUpToDate.
        _checkForUpdatesViewModel.getVersionNumberAvailable().postValue(null);
        _checkForUpdatesViewModel.getVersionReleaseNotes().postValue(null);
        _checkForUpdatesViewModel.getIsUpdateAvailable().postValue(Enums.CheckUpdateAvailabilty.AppIsUpToDate);
    }

    /**
     * Always false.
     */
    public boolean isApplicationUpdateAllowed(){
        return false;
    }

    public void performDownload(ProgressDialog progressDialog){
        // No-op
    }

    public void performClose(){
        // No-op
    }

    public void teardown(Context context) {
        // Any activity level listeners may be torn down here
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh one. registerActivity must then
     * run again before checkForUpdates.
     */
    public static void dispose(Context context) {
        if (_singleton != null) {
            _singleton.teardown(context);
            _singleton = null;
        }
    }
}
