/*
 * Drives a dashboard that shows one driver's video event counts over a date range, along with
 * connection, login, trip and firmware flags. Every count and both date labels derive from one
 * filter LiveData holding driver id, start and end. initialize builds and posts the first filter,
 * and setDefaultDates and updateFilterEndDateOnTripStop change it later. Each post makes every
 * count re-query the repository through switchMap and the labels reformat. One-shot notices for
 * login, logout, data download failure and Wi-Fi failure travel wrapped in ObservableEvent.
 */
package com.milafen.encompassvideo.ViewModel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.VideoEventEmployeeDateRangeFilter;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Models.LoginResult;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.ObservableEvent;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DashboardViewModel extends VideoEventsSummaryViewModel {

    /**
     * Month/day/four-digit-year pattern used by the two date-label getters; initialize builds its
     * own formatter with the same pattern.
     */
    private DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");
    /**
     * Source of all event counts, created in the constructor from the application.
     */
    private VideoEventRepository _videoEventRepository;
    /**
     * Shared input for every count and both date labels; it is empty until initialize posts the
     * first filter.
     */
    private MutableLiveData<VideoEventEmployeeDateRangeFilter> _eventDataFilter;
    private MutableLiveData<Boolean> _firmwareOutdated;
    private MutableLiveData<Boolean> _isCameraConnected;
    private MutableLiveData<Boolean> _isKMBUserLoggedIn;
    private MutableLiveData<String> _currentUnitCode;
    private MutableLiveData<String> _currentUserFullName;
    private MutableLiveData<Boolean> _hasTripBeenStarted;

    /**
     * Lazily created like the other holders; the login result is carried inside an ObservableEvent
     * wrapper.
     */
    private MutableLiveData<ObservableEvent<LoginResult>> _userLoginEvent;
    private MutableLiveData<ObservableEvent<Boolean>> _userLogoutEvent;
    private MutableLiveData<ObservableEvent<Boolean>> _applicationDataDownloadFailed;
    private MutableLiveData<ObservableEvent<Boolean>> _wifiEnableFailed;

    // application is passed in via the ViewModelFactory
    public DashboardViewModel(Application application) {
        super(application);
        // The repository is built before any count getter can run, so the switchMap lambdas always
        // find it.
        _videoEventRepository = new VideoEventRepository(application);
    }

    public MutableLiveData<Boolean> getIsKMBUserLoggedIn() {
        if (_isKMBUserLoggedIn == null)
            _isKMBUserLoggedIn = new MutableLiveData<>();

        return _isKMBUserLoggedIn;
    }

    public MutableLiveData<ObservableEvent<Boolean>> getApplicationDataDownloadFailed() {
        if (_applicationDataDownloadFailed == null)
            _applicationDataDownloadFailed = new MutableLiveData<>();

        return _applicationDataDownloadFailed;
    }

    public MutableLiveData<ObservableEvent<Boolean>> getWifiEnableFailed() {
        if (_wifiEnableFailed == null)
            _wifiEnableFailed = new MutableLiveData<>();

        return _wifiEnableFailed;
    }

    public MutableLiveData<ObservableEvent<Boolean>> getUserLogoutEvent() {
        if (_userLogoutEvent == null)
            _userLogoutEvent = new MutableLiveData<>();

        return _userLogoutEvent;
    }

    public MutableLiveData<ObservableEvent<LoginResult>> getUserLoginEvent() {
        if (_userLoginEvent == null)
            _userLoginEvent = new MutableLiveData<>();

        return _userLoginEvent;
    }

    /**
     * Each call wraps the filter in a new mapped LiveData, so an observer should keep the returned
     * object; the start prints as month/day/year without time.
     */
    public LiveData<String> getDateRangeStart() {
        return Transformations.map(getEventDataFilter(), eventDataFilter -> formatter.print(eventDataFilter.dateRangeStart));
    }

    public LiveData<String> getDateRangeEnd() {
        return Transformations.map(getEventDataFilter(), eventDataFilter -> formatter.print(eventDataFilter.dateRangeEnd));
    }

    public MutableLiveData<String> getCurrentUnitCode() {
        if (_currentUnitCode == null) _currentUnitCode = new MutableLiveData<>();
        return _currentUnitCode;
    }

    public MutableLiveData<String> getCurrentUserFullName() {
        if (_currentUserFullName == null) _currentUserFullName = new MutableLiveData<>();
        return _currentUserFullName;
    }

    public MutableLiveData<VideoEventEmployeeDateRangeFilter> getEventDataFilter() {
        if (_eventDataFilter == null) _eventDataFilter = new MutableLiveData<>();
        return _eventDataFilter;
    }

    public MutableLiveData<Boolean> getIsFirmwareOutdated() {
        if (_firmwareOutdated == null) _firmwareOutdated = new MutableLiveData<>();
        return _firmwareOutdated;
    }

    public MutableLiveData<Boolean> getIsCameraConnected() {
        if (_isCameraConnected == null) _isCameraConnected = new MutableLiveData<>();
        return _isCameraConnected;
    }

    /**
     * Whenever a new filter is posted, switchMap drops the previous query and observes a fresh
     * repository count for this event type, the filter's driver and its date range. The other
     * count getters below follow the same pattern with their own type value, and each call returns
     * a new LiveData.
     */
    @Override
    public LiveData<Integer> getAnomalyEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.AnomalyEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getHarshDrivingEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.HarshDrivingEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getHarshAccelerationEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.HarshAccelerationEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getHarshCorneringEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.HarshCorneringEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getLaneDepartureEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.LaneDepartureEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getLaneDriftEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.LaneDriftEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getPostedSpeedLimitExceededEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.PostedSpeedLimitExceededEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getStopSignViolationEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.StopSignViolationEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getTailgatingEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.TailgatingEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    @Override
    public LiveData<Integer> getTailgatingWarningEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.TailgatingWarningEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    /**
     * Same switchMap pattern, counting manually recorded events for the current filter.
     */
    @Override
    public LiveData<Integer> getManuallyRecordedEventCount() {
        return Transformations.switchMap(getEventDataFilter(),
                filter -> _videoEventRepository.getVideoEventCountByDriverAndDateRange(
                        Enums.VideoEventType.ManuallyRecordedEvent.value,
                        filter.driverId,
                        filter.dateRangeStart,
                        filter.dateRangeEnd
                )
        );
    }

    public MutableLiveData<Boolean> getHasTripBeenStarted() {
        if (_hasTripBeenStarted == null) _hasTripBeenStarted = new MutableLiveData<>();
        return _hasTripBeenStarted;
    }

    /**
     * Requires the filter to already hold a value, because the existing object is changed in place
     * and reposted; initialize's postValue is delivered asynchronously, so a call made right after
     * it may find none.
     */
    public void setDefaultDates() {
        VideoEventEmployeeDateRangeFilter eventDataFilter = getEventDataFilter().getValue();
        // Start is midnight seven days back and end is the current moment, giving seven full days
        // plus today so far.
        eventDataFilter.dateRangeStart = DateTime.now().minusDays(7).withTimeAtStartOfDay();
        eventDataFilter.dateRangeEnd = DateTime.now();
        // Posting is needed even though the object was mutated in place, because observers and
        // switchMap react only to a new value being set.
        getEventDataFilter().postValue(eventDataFilter);
    }

    /**
     * Moves the end to now only when it lies on another calendar day; an end already on today is
     * left alone, so no re-query is triggered.
     */
    public void updateFilterEndDateOnTripStop() {
        VideoEventEmployeeDateRangeFilter eventDataFilter = getEventDataFilter().getValue();
        DateTime now = DateTime.now();
        DateTime filterEndDate = eventDataFilter.dateRangeEnd;

        // Compares calendar days as yyyyMMdd strings in the default time zone, so different times
        // within the same day count as equal.
        if (!now.toString("yyyyMMdd").equals(filterEndDate.toString("yyyyMMdd"))) {
            eventDataFilter.dateRangeEnd = now;
            getEventDataFilter().postValue(eventDataFilter);
        }
    }

    /**
     * Takes dates as month/day/four-digit-year text; null or empty text uses the defaults, and
     * text that does not match the pattern makes Joda throw IllegalArgumentException.
     */
    public void initialize(String dateRangeStart, String dateRangeEnd) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MM/dd/yyyy");

        // The default start is the start of its day, as the label shows and the pickers set it.
        DateTime dateRangeStartProcessed = dateRangeStart != null && !dateRangeStart.isEmpty() ? formatter.parseDateTime(dateRangeStart) : DateTime.now().minusDays(7).withTimeAtStartOfDay();
        // A parsed end has no time part and so falls at midnight at the start of that day, while
        // the default end is the current moment.
        DateTime dateRangeEndProcessed = dateRangeEnd != null && !dateRangeEnd.isEmpty() ? formatter.parseDateTime(dateRangeEnd) : DateTime.now();
        // A null user means no one is logged in, and the filter's driver id then becomes "".
        KmbUser currentUser = GlobalState.getInstance().getCurrentKmbUser();

        // Shows "Not connected" when the global state holds no unit, otherwise that unit's code.
        if (GlobalState.getInstance().getUnit() == null)
            getCurrentUnitCode().postValue("Not connected");
        else
            getCurrentUnitCode().postValue(GlobalState.getInstance().getUnit().code);

        // Posts a new filter object, whereas the later date methods mutate and repost the existing
        // one.
        VideoEventEmployeeDateRangeFilter videoEventDateRangeDriverIdFilter = new VideoEventEmployeeDateRangeFilter();
        videoEventDateRangeDriverIdFilter.driverId = currentUser == null ? "" : currentUser.DmoEmployeeCode;
        videoEventDateRangeDriverIdFilter.dateRangeStart = dateRangeStartProcessed;
        videoEventDateRangeDriverIdFilter.dateRangeEnd = dateRangeEndProcessed;
        // postValue lets initialize run off the main thread; the filter and every count derived
        // from it update only once the post is delivered.
        getEventDataFilter().postValue(videoEventDateRangeDriverIdFilter);
    }
}
