package com.milafen.encompassvideo.Services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Models.ReleaseDetails;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModel;
import com.milafen.encompassvideo.ViewModel.CheckForUpdatesViewModelFactory;

/**
 *  Service for versioning/updating: asks App Center for the latest release of the distribution
 *  group and hands a newer one's download to the system.
 */
public class DistributionService {

    private static final String LOGGER_TAG = "[DistributionService]";
    protected static DistributionService _singleton = null;
    private CheckForUpdatesViewModel _checkForUpdatesViewModel;
    private ReleaseDetails _releaseDetails;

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
        // asks App Center for the latest release of the distribution group, off the UI thread
        AsyncTask.execute(() -> {
            ReleaseDetails release = NetworkDataService.getInstance().downloadReleaseDetails();
            Log.d(LOGGER_TAG, String.format("Latest release: [%s]", release == null ? null : release.short_version));
            Enums.CheckUpdateAvailabilty availability = Enums.CheckUpdateAvailabilty.UnableToCheckForUpdates;
            if (release != null) {
                availability = Integer.parseInt(release.version) > getVersionCode(GlobalState.getInstance().getContext())
                        ? Enums.CheckUpdateAvailabilty.UpdateIsAvailable : Enums.CheckUpdateAvailabilty.AppIsUpToDate;
            }
            _releaseDetails = availability == Enums.CheckUpdateAvailabilty.UpdateIsAvailable ? release : null;
            _checkForUpdatesViewModel.getVersionNumberAvailable().postValue(_releaseDetails == null ? null : release.short_version);
            _checkForUpdatesViewModel.getVersionReleaseNotes().postValue(_releaseDetails == null ? null : release.release_notes);
            _checkForUpdatesViewModel.getIsUpdateAvailable().postValue(availability);
        });
    }

    private int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Always false.
     */
    public boolean isApplicationUpdateAllowed(){
        return false;
    }

    public void performDownload(ProgressDialog progressDialog){
        // hands the release's download to the system, which fetches and installs the package
        if (_releaseDetails != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_releaseDetails.download_url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalState.getInstance().getContext().startActivity(intent);
        }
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
