/*
 * Declares one LiveData<Integer> count for each kind of recorded driving event, from lane
 * departure through manually recorded events. Subclasses decide where the counts come from, and
 * the base class only passes the application to AndroidViewModel.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

public abstract class VideoEventsSummaryViewModel extends AndroidViewModel {

    public VideoEventsSummaryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each getter returns an observable count, so observers are notified whenever the subclass
     * posts a new value.
     */
    public abstract LiveData<Integer> getLaneDepartureEventCount();
    public abstract LiveData<Integer> getLaneDriftEventCount();
    public abstract LiveData<Integer> getTailgatingWarningEventCount();
    public abstract  LiveData<Integer> getTailgatingEventCount();
    public abstract  LiveData<Integer> getPostedSpeedLimitExceededEventCount();
    public abstract  LiveData<Integer> getStopSignViolationEventCount();
    public abstract  LiveData<Integer> getAnomalyEventCount();
    public abstract  LiveData<Integer> getHarshAccelerationEventCount();
    public abstract  LiveData<Integer> getHarshDrivingEventCount();
    public abstract  LiveData<Integer> getHarshCorneringEventCount();
    public abstract LiveData<Integer> getManuallyRecordedEventCount();
}
