/*
 * Tracks a running trip: camera connection and serial, trip id, start and failure flags, a
 * diagnostic message, a firmware flag and eleven per-category event counts. Each value lives in a
 * MutableLiveData exposed as read-only LiveData. The count getters override those of
 * VideoEventsSummaryViewModel, so callers holding the base type read these live counters. Writes
 * go through setters and increment methods that all use postValue. resetTripEventInfo has to run,
 * and its posts must be applied, before any increment, because the counters start with no value.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.joda.time.DateTime;

public class TripViewModel extends VideoEventsSummaryViewModel {
    /**
     * Holders are created eagerly but carry no value until a post is applied, so observers first
     * see nothing and getValue returns null.
     */
    private MutableLiveData<Boolean> _hasTripInitiationStarted = new MutableLiveData<Boolean>();
    private MutableLiveData<Boolean> _isTripInProgress = new MutableLiveData<Boolean>();
    private MutableLiveData<Boolean> _isCameraConnected = new MutableLiveData<Boolean>();
    private MutableLiveData<Boolean> _isTripStartFailed = new MutableLiveData<Boolean>();

    private MutableLiveData<String> _cameraSerialNumber = new MutableLiveData<String>();
    private MutableLiveData<String> _tripId = new MutableLiveData<String>();
    private MutableLiveData<DateTime> _tripStartTimestamp = new MutableLiveData<DateTime>();

    private MutableLiveData<Integer> _anomalyEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _harshDrivingEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _harshAccelerationEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _harshCorneringEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _laneDepartureEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _laneDriftEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _postedSpeedLimitExceededEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _stopSignViolationEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _tailgatingEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _tailgatingWarningEventCount = new MutableLiveData<Integer>();
    private MutableLiveData<Integer> _manuallyRecordedEventCount = new MutableLiveData<Integer>();

    private MutableLiveData<String> _diagnosticMessage = new MutableLiveData<String>();

    private MutableLiveData<Boolean> _firmwareOutdated = new MutableLiveData<Boolean>();


    public TripViewModel(Application application) {
        super(application);
    }

    /**
     * Getters widen to LiveData so observers cannot write; all changes go through the setters
     * below.
     */
    public LiveData<Boolean> getHasTripInitiationStarted() {
        return _hasTripInitiationStarted;
    }

    public LiveData<Boolean> getIsTripInProgress() {
        return _isTripInProgress;
    }

    public LiveData<Boolean> getIsCameraConnected() {
        return _isCameraConnected;
    }

    /**
     * A failed start is reported apart from the in-progress flag, so each may need its own reset;
     * resetTripEventInfo leaves both unchanged.
     */
    public LiveData<Boolean> getIsTripStartFailed() { return _isTripStartFailed; }

    public LiveData<String> getCameraSerialNumber() {
        return _cameraSerialNumber;
    }

    public LiveData<String> getTripId() {   return _tripId; }

    public LiveData<DateTime> getTripStartTimestamp() {   return _tripStartTimestamp; }
    /**
     * Overrides the base class getter, so code reading event counts through
     * VideoEventsSummaryViewModel gets this trip's counter.
     */
    @Override
    public LiveData<Integer> getAnomalyEventCount() {   return _anomalyEventCount; }
    @Override
    public LiveData<Integer> getHarshDrivingEventCount() {   return _harshDrivingEventCount; }
    @Override
    public LiveData<Integer> getHarshAccelerationEventCount() {   return _harshAccelerationEventCount; }
    @Override
    public LiveData<Integer> getHarshCorneringEventCount() {   return _harshCorneringEventCount; }
    @Override
    public LiveData<Integer> getLaneDepartureEventCount() {   return _laneDepartureEventCount; }
    @Override
    public LiveData<Integer> getLaneDriftEventCount() {   return _laneDriftEventCount; }
    @Override
    public LiveData<Integer> getPostedSpeedLimitExceededEventCount() {   return _postedSpeedLimitExceededEventCount; }
    @Override
    public LiveData<Integer> getStopSignViolationEventCount() {   return _stopSignViolationEventCount; }
    @Override
    public LiveData<Integer> getTailgatingEventCount() {   return _tailgatingEventCount; }
    @Override
    public LiveData<Integer> getTailgatingWarningEventCount() {   return _tailgatingWarningEventCount; }
    @Override
    public LiveData<Integer> getManuallyRecordedEventCount() {   return _manuallyRecordedEventCount; }

    public LiveData<String> getDiagnosticMessage() {return _diagnosticMessage;}

    public LiveData<Boolean> getIsFirmwareOutdated() { return _firmwareOutdated; }

    /**
     * postValue may be called from any thread. The new value reaches observers later, on the main
     * thread, and getValue keeps returning the old one until then.
     */
    public void setCameraConnected(boolean isConnected) {
        _isCameraConnected.postValue(isConnected);
    }

    public void setIsTripStartFailed(boolean isTripStartFailed) {
        _isTripStartFailed.postValue(isTripStartFailed);
    }

    public void setHasTripInitiationStarted(boolean hasInitiationStarted) {
        _hasTripInitiationStarted.postValue(hasInitiationStarted);
    }

    public void setTripInProgress(boolean isTripInProgress) {
        _isTripInProgress.postValue(isTripInProgress);
    }

    public void setCameraSerialNumber(String serialNumber) {
        _cameraSerialNumber.postValue(serialNumber);
    }

    public void setTripId(String tripId) {  _tripId.postValue(tripId); }

    public void setDiagnosticMessage(String message) { _diagnosticMessage.postValue(message); }

    public void incrementHarshCorneringEventCount() {
        // Reads the last applied value and posts that value plus one, so 3 becomes 4. Before
        // resetTripEventInfo's zero has been applied, getValue is null and unboxing it throws
        // NullPointerException.
        _harshCorneringEventCount.postValue(_harshCorneringEventCount.getValue() + 1);
    }

    public void incrementHarshAccelerationEventCount() {
        _harshAccelerationEventCount.postValue(_harshAccelerationEventCount.getValue() + 1);
    }

    public void incrementHarshDrivingEventCount() {
        _harshDrivingEventCount.postValue(_harshDrivingEventCount.getValue() + 1);
    }

    public void incrementAnomalyEventCount() {
        _anomalyEventCount.postValue(_anomalyEventCount.getValue() + 1);
    }

    public void incrementLaneDepartureEventCount() {
        _laneDepartureEventCount.postValue(_laneDepartureEventCount.getValue() + 1);
    }

    public void incrementLaneDriftEventCount() {
        _laneDriftEventCount.postValue(_laneDriftEventCount.getValue() + 1);
    }

    public void incrementPostedSpeedLimitExceededEventCount() {
        _postedSpeedLimitExceededEventCount.postValue(_postedSpeedLimitExceededEventCount.getValue() + 1);
    }

    public void incrementTailgatingWarningEventCount() {
        _tailgatingWarningEventCount.postValue(_tailgatingWarningEventCount.getValue() + 1);
    }

    /**
     * Tailgating and tailgating warning are separate counters, and each increment touches only its
     * own.
     */
    public void incrementTailgatingEventCount() {
        _tailgatingEventCount.postValue(_tailgatingEventCount.getValue() + 1);
    }

    public void incrementStopSignViolationEventCount() {
        _stopSignViolationEventCount.postValue(_stopSignViolationEventCount.getValue() + 1);
    }

    public void incrementManuallyRecordedEventCount() {
        _manuallyRecordedEventCount.postValue(_manuallyRecordedEventCount.getValue() + 1);
    }

    /**
     * Posted like the other setters; resetTripEventInfo also posts false here.
     */
    public void setIsFirmwareOutdated(boolean isOutdated) { _firmwareOutdated.postValue(isOutdated); }

    /**
     * Zeroes all eleven counters and clears the diagnostic message and the firmware flag. Camera,
     * trip id, start timestamp and trip progress flags keep their values. Values are posted, so
     * they apply on the main thread after this returns.
     */
    public void resetTripEventInfo() {
        _anomalyEventCount.postValue(0);
        _harshDrivingEventCount.postValue(0);
        _harshCorneringEventCount.postValue(0);
        _harshAccelerationEventCount.postValue(0);
        _laneDepartureEventCount.postValue(0);
        _laneDriftEventCount.postValue(0);
        _postedSpeedLimitExceededEventCount.postValue(0);
        _tailgatingWarningEventCount.postValue(0);
        _tailgatingEventCount.postValue(0);
        _stopSignViolationEventCount.postValue(0);
        _manuallyRecordedEventCount.postValue(0);
        // Cleared to an empty string rather than null, so observers receive a non-null string.
        _diagnosticMessage.postValue("");
        _firmwareOutdated.postValue(false);
    }
}
