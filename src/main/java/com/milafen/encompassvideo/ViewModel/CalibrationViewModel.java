/*
 * Holds observable calibration state for a screen: whether calibration is running, whether a
 * camera is connected, whether calibration failed, the camera serial number and a diagnostic
 * message. Each holder is created lazily on its first get and the same instance is returned
 * afterwards, so observers and writers must go through the getters to share it. The unit code is
 * read from the global state on each call rather than observed.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;

public class CalibrationViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> _isCalibrationInProgress;
    private MutableLiveData<Boolean> _isCameraConnected;
    private MutableLiveData<Boolean> _hasFailedCalibration;
    private MutableLiveData<String> _cameraSerialNumber;
    private MutableLiveData<String> _diagnosticMessage;

    public CalibrationViewModel(Application application) {
        super(application);
    }

    /**
     * Lazily created holder that has no value until some caller sets it, so observers see nothing
     * before then.
     */
    public MutableLiveData<Boolean> getIsCalibrationInProgress() {
        if (_isCalibrationInProgress == null)
            _isCalibrationInProgress = new MutableLiveData<>();
        return _isCalibrationInProgress;
    }

    public MutableLiveData<Boolean> getIsCameraConnected() {
        if (_isCameraConnected == null)
            _isCameraConnected = new MutableLiveData<>();
        return _isCameraConnected;
    }

    public MutableLiveData<Boolean> getHasFailedCalibration() {
        if (_hasFailedCalibration == null)
            _hasFailedCalibration = new MutableLiveData<>();
        return _hasFailedCalibration;
    }

    public MutableLiveData<String> getCameraSerialNumber() {
        if (_cameraSerialNumber == null)
            _cameraSerialNumber = new MutableLiveData<>();
        return _cameraSerialNumber;
    }

    public MutableLiveData<String> getDiagnosticMessage() {
        if (_diagnosticMessage == null)
            _diagnosticMessage = new MutableLiveData<>();
        return _diagnosticMessage;
    }

    /**
     * Returns the code of the unit held in the global state at call time, or the literal "none"
     * when no unit is set; later unit changes are not pushed to the caller.
     */
    public String getCurrentUnitCode() {
        Unit unit = GlobalState.getInstance().getUnit();
        return unit == null ? "none" : unit.code;

    }
}
