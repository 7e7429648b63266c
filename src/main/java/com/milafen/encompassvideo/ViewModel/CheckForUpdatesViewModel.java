/*
 * Holds the result of an update check for observers: an availability value from the app's enum,
 * the available version number and its release notes. Each holder is created lazily by its getter
 * and reused afterwards, so every caller shares one instance per value.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.milafen.encompassvideo.Utility.Enums;

public class CheckForUpdatesViewModel extends AndroidViewModel {
    private MutableLiveData<Enums.CheckUpdateAvailabilty> _isUpdateAvailable;
    private MutableLiveData<String> _versionNumberAvailable;
    private MutableLiveData<String> _versionNReleaseNotes;

    public CheckForUpdatesViewModel(Application application) {
        super(application);
    }

    /**
     * Has no value until the update check sets one.
     */
    public MutableLiveData<Enums.CheckUpdateAvailabilty> getIsUpdateAvailable() {
        if (_isUpdateAvailable == null)
            _isUpdateAvailable = new MutableLiveData<>();

        return _isUpdateAvailable;
    }

    public MutableLiveData<String> getVersionNumberAvailable() {
        if (_versionNumberAvailable == null)
            _versionNumberAvailable = new MutableLiveData<>();

        return _versionNumberAvailable;
    }

    public MutableLiveData<String> getVersionReleaseNotes() {
        if (_versionNReleaseNotes == null)
            _versionNReleaseNotes = new MutableLiveData<>();

        return _versionNReleaseNotes;
    }
}
