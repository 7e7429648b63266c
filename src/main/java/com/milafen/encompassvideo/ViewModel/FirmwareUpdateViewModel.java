/*
 * Holds the observable state of firmware checking, download, camera connection and install as
 * MutableLiveData holders, with no logic of its own: other code posts values and screens observe
 * the same holders. Each getter creates its holder on first call and returns that same instance
 * afterwards, so a field stays null until someone asks for it. A new holder has no value, so
 * observers receive nothing until one is posted. Getters return the mutable type, so any caller
 * can both post and observe.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class FirmwareUpdateViewModel extends AndroidViewModel {
    /**
     * Each holder is null until its getter runs; read them only through the getters, because a
     * field not yet requested is still null.
     */
    private MutableLiveData<Boolean> _firmwareUpToDate;
    private MutableLiveData<Boolean> _isFirmwareDownloadInProgress;
    private MutableLiveData<Boolean> _isFirmwareDownloadSuccessful;
    private MutableLiveData<Boolean> _isCameraConnectionInProgress;
    private MutableLiveData<Boolean> _isCameraConnectionSuccessful;
    private MutableLiveData<Boolean> _currentFirmwareAvailable;
    private MutableLiveData<Boolean> _isFirmwareInstallInProgress;
    private MutableLiveData<Boolean> _isFirmwareInstallSuccessful;

    private MutableLiveData<String> _currentFirmwareVersion;
    private MutableLiveData<String> _latestFirmwareVersion;

    /**
     * Exposed through getProgressStatus; nothing here bounds the integer, so its range is whatever
     * the poster sends.
     */
    private MutableLiveData<Integer> _progressUpdate;

    private MutableLiveData<String> _diagnosticMessage;

    /**
     * Only the Application is passed in; no holder is created here, so a fresh instance has every
     * field null.
     */
    public FirmwareUpdateViewModel(Application application) {
        super(application);
    }

    /**
     * Returns _firmwareUpToDate; getter and field names differ here, as they do for
     * getProgressStatus and _progressUpdate.
     */
    public MutableLiveData<Boolean> getIsFirmwareUpToDate() {
        if (_firmwareUpToDate == null) {
            _firmwareUpToDate = new MutableLiveData<>();
        }
        return _firmwareUpToDate;
    }

    public MutableLiveData<Boolean> getIsCurrentFirmwareAvailable() {
        if (_currentFirmwareAvailable == null) {
            _currentFirmwareAvailable = new MutableLiveData<>();
        }
        return _currentFirmwareAvailable;
    }

    public MutableLiveData<String> getCurrentFirmwareVersion() {
        if (_currentFirmwareVersion == null) {
            _currentFirmwareVersion = new MutableLiveData<>();
        }
        return _currentFirmwareVersion;
    }

    public MutableLiveData<String> getLatestFirmwareVersion() {
        if (_latestFirmwareVersion == null) {
            _latestFirmwareVersion = new MutableLiveData<>();
        }
        return _latestFirmwareVersion;
    }

    public MutableLiveData<Boolean> getIsFirmwareDownloadInProgress() {
        if (_isFirmwareDownloadInProgress == null) {
            _isFirmwareDownloadInProgress = new MutableLiveData<>();
        }
        return _isFirmwareDownloadInProgress;
    }

    public MutableLiveData<Boolean> getIsFirmwareDownloadSuccessful() {
        if (_isFirmwareDownloadSuccessful == null) {
            _isFirmwareDownloadSuccessful = new MutableLiveData<>();
        }
        return _isFirmwareDownloadSuccessful;
    }

    public MutableLiveData<Boolean> getIsCameraConnectionInProgress() {
        if (_isCameraConnectionInProgress == null) {
            _isCameraConnectionInProgress = new MutableLiveData<>();
        }
        return _isCameraConnectionInProgress;
    }

    public MutableLiveData<Boolean> getIsCameraConnectionSuccessful() {
        if (_isCameraConnectionSuccessful == null) {
            _isCameraConnectionSuccessful = new MutableLiveData<>();
        }
        return _isCameraConnectionSuccessful;
    }

    public MutableLiveData<Boolean> getIsFirmwareInstallInProgress() {
        if (_isFirmwareInstallInProgress == null) {
            _isFirmwareInstallInProgress = new MutableLiveData<>();
        }
        return _isFirmwareInstallInProgress;
    }

    public MutableLiveData<Boolean> getIsFirmwareInstallSuccessful() {
        if (_isFirmwareInstallSuccessful == null) {
            _isFirmwareInstallSuccessful = new MutableLiveData<>();
        }
        return _isFirmwareInstallSuccessful;
    }

    public MutableLiveData<Integer> getProgressStatus() {
        if (_progressUpdate == null) {
            _progressUpdate = new MutableLiveData<>();
        }
        return _progressUpdate;
    }

    /**
     * Same lazy pattern; a posted message replaces the previous one rather than adding to it.
     */
    public MutableLiveData<String> getDiagnosticMessage() {
        if (_diagnosticMessage == null) {
            _diagnosticMessage =  new MutableLiveData<>();
        }
        return _diagnosticMessage;
    }

}
