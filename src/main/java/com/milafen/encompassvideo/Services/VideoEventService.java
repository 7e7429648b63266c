/*
 * Records video events locally and keeps them in step with the server. saveVideoEvent builds an
 * event from the caller's values plus the current unit and flags it as critical using the loaded
 * video settings. It stores the event, then tries an immediate upload, all on one worker thread
 * while the caller waits for the stored id. submitAllUnsubmittedEvents resends whatever is still
 * unsent, loadOnlyChangedVideoEvents pulls server changes since the sync date kept per user, and
 * purgeOldVideoEvents removes old rows. One shared instance holds the repository and the executor
 * until dispose clears it.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.Unit;
import com.milafen.encompassvideo.Data.Entity.UserDataSync;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Data.Entity.VideoSettings;
import com.milafen.encompassvideo.Data.Repository.VideoEventRepository;
import com.milafen.encompassvideo.Models.KmbUser;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.LMUtilities;
import com.milafen.encompassvideo.Utility.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VideoEventService {
    /**
     * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile VideoEventService singleton = null;
    private static final String LOGGER_TAG = "[VideoEventService]";

    private VideoEventRepository _videoEventRepository;
    private ExecutorService _executorService;

    /**
     * The unlocked null check keeps the common path free of locking. The second check inside the
     * lock stops two racing threads from each building an instance.
     */
    public static VideoEventService getInstance() {
        if (singleton == null) {
            synchronized (VideoEventService.class) {
                if (singleton == null) {
                    singleton = new VideoEventService();
                }
                return singleton;
            }
        }
        return singleton;
    }

    private VideoEventService() {
        // Reads the context from GlobalState, so GlobalState must hold a context before the first
        // getInstance call.
        _videoEventRepository = new VideoEventRepository(GlobalState.getInstance().getContext());
        // A single-thread executor runs the save tasks one at a time, in the order they were
        // submitted.
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Blocks the calling thread until the worker has saved the event and, if it can, uploaded it,
     * so a slow network delays the caller. Returns the stored id. It returns 0 when the repository
     * gives back no event, when the wait is interrupted or when the task throws.
     */
    public long saveVideoEvent(String tripId,
                               String driverId,
                               int eventType,
                               int eventDetectedValue,
                               int eventSeverity,
                               double gpsLatitude,
                               double gpsLongitude,
                               String eventVideoUri,
                               DateTime eventDateTimeUtc)
    {
        // save the event on the service's worker thread and wait for the result
        Future<Integer> future = _executorService.submit(() -> {
            Log.d(LOGGER_TAG, String.format("save event tripId:[%s] eventType:[%s] detectedValue:[%s] severity:[%s] eventTime:[%s]", tripId, Enums.VideoEventType.from(eventType), eventDetectedValue, eventSeverity, eventDateTimeUtc));

            // If no unit is set, the dereference below throws inside the task; that reaches the
            // caller as an ExecutionException and a result of 0.
            Unit currentUnit = GlobalState.getInstance().getUnit();
            VideoEvent newEvent = new VideoEvent();
            newEvent.tripId = tripId;
            newEvent.driverId = driverId;
            newEvent.unitId = currentUnit.unitId;
            newEvent.eventType = eventType;
            newEvent.eventDetectedValue = eventDetectedValue;
            newEvent.eventSeverity = eventSeverity;
            newEvent.gpsLatitude = gpsLatitude;
            newEvent.gpsLongitude = gpsLongitude;
            newEvent.eventVideoUri = eventVideoUri;
            // Criticality is fixed when the event is saved, from whatever settings are loaded at
            // that moment.
            newEvent.isCritical = isCriticalEvent(eventType, eventSeverity);
            newEvent.eventDateTimeUtc = eventDateTimeUtc;

            VideoEvent savedEvent = _videoEventRepository.saveVideoEvent(newEvent);

            if (savedEvent != null) {
                // A failed upload is not treated as an error here: the event stays unsubmitted and
                // is left for submitAllUnsubmittedEvents.
                if (NetworkDataService.getInstance().submitVideoEvent(savedEvent)) {
                    savedEvent.isSubmitted = true;
                    _videoEventRepository.updateVideoEvent(savedEvent);
                }
            }

            return savedEvent != null ? savedEvent.id : 0;
        });

        Integer id = 0;
        try {
            // Waits with no timeout for the worker to finish this task and any tasks queued ahead
            // of it.
            id = future.get();
        }
        catch (InterruptedException e) {
            // Both failure paths only log and fall through, so the caller sees 0.
            Log.e(LOGGER_TAG, "Service thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }
        return id != null ? id.intValue() : 0;

    }

    public boolean updateVideoEvent(VideoEvent videoEvent) {
        return _videoEventRepository.updateVideoEvent(videoEvent);
    }

    public VideoEvent getEventById(long id) {
        return _videoEventRepository.getEventById(id);
    }

    /**
     * Returns false without sending anything when no user is signed in, and true when nothing is
     * waiting to be sent. All unsent events go to the server in one batch. On success, each event
     * is marked submitted locally. Any local update that fails turns the result false, even though
     * the upload itself succeeded.
     */
    public boolean submitAllUnsubmittedEvents() {
        KmbUser currentUser = GlobalState.getInstance().getCurrentKmbUser();
        if (currentUser == null) {
            return false;
        }

        boolean submitSuccessful = false;
        VideoEvent[] eventsToUpload = _videoEventRepository.getUnsubmittedEvents();
        if (eventsToUpload == null || eventsToUpload.length == 0) {
            submitSuccessful = true;
            Log.d(LOGGER_TAG, String.format("SubmitEvents found no events to submit "));
        }
        else {
            Log.d(LOGGER_TAG, String.format("SubmitEvents found events to upload count: [%s]", eventsToUpload.length));
            if (eventsToUpload != null && eventsToUpload.length > 0) {
                // One call covers the whole batch, so a failure leaves every event in the batch
                // unmarked.
                submitSuccessful = NetworkDataService.getInstance().submitAllVideoEvents(eventsToUpload);
                Log.d(LOGGER_TAG, String.format("SubmitEvents upload events isSubmitSuccessful: [%b]", submitSuccessful));

                if (submitSuccessful) {
                    // mark the uploaded events as submitted in the local database
                    for (VideoEvent eventToUpload : eventsToUpload) {
                        eventToUpload.isSubmitted = true;
                        boolean isUpdateSuccessful = _videoEventRepository.updateVideoEvent(eventToUpload);
                        if (!isUpdateSuccessful) {
                            submitSuccessful = false;
                            Log.e(LOGGER_TAG, String.format("Failed to update event in the database company:[%s] driver:[%s] tripId:[%s] event:[%s] time:[%s] lat:[%s] lon:[%s] ", eventToUpload.companyId, eventToUpload.driverId, eventToUpload.tripId, Enums.VideoEventType.from(eventToUpload.eventType), eventToUpload.eventDateTimeUtc, eventToUpload.gpsLatitude, eventToUpload.gpsLongitude));
                        }
                    }
                }
                Log.d(LOGGER_TAG, String.format("SubmitEvents finished"));
            }
        }


        return submitSuccessful;
    }

    /**
     * Downloads the events that changed since this user's last sync, inside a 14-day window ending
     * now. It moves the sync date forward only when the download succeeds and the save succeeds or
     * is not needed. A signed-in user is required.
     */
    public boolean loadOnlyChangedVideoEvents() {
        //need to download video events.
        String dmoEmployeeId = GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeId;

        Log.d(LOGGER_TAG, "Fetching video event changes");
        // One timestamp serves as both the window end and the new sync date. For example, a run at
        // noon on day 30 searches from noon on day 16 to noon on day 30, then stores noon on day
        // 30.
        DateTime currentDateTime = DateTime.now(DateTimeZone.UTC);
        String endDateForSearch = DateTimeUtilities.convertToApiDateFormat(currentDateTime);
        String startDateForSearch = DateTimeUtilities.convertToApiDateFormat(currentDateTime.minusDays(14));

        UserDataSync syncInfo = UserDataSyncService.getInstance().getSyncInfoForUser(dmoEmployeeId);
        // An empty change date is sent when this user has never synced video events.
        String changeDate = syncInfo.lastVideoEventSyncDate == null ? "" : DateTimeUtilities.convertToApiDateFormat(syncInfo.lastVideoEventSyncDate);
        Log.d(LOGGER_TAG, String.format("About to download video events for dates [%s]-[%s] with changeDate: [%s]", startDateForSearch, endDateForSearch, changeDate));

        boolean saveToDBIsSuccessful = false;
        VideoEvent[] videoEvents = NetworkDataService.getInstance().downloadVideoEvents(GlobalState.getInstance().getCurrentKmbUser().CompanyId, GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeId, startDateForSearch, endDateForSearch, changeDate);
        if (videoEvents != null && videoEvents.length > 0) {
            Log.d(LOGGER_TAG, String.format("Successfully downloaded video events count: [%d]", videoEvents.length));
            saveToDBIsSuccessful = _videoEventRepository.saveDownloadedVideoEvents(videoEvents);
            Log.d(LOGGER_TAG, String.format("Save video events to db isSuccessful: [%b]", saveToDBIsSuccessful));
        } else {
            Log.d(LOGGER_TAG, "No video events found with changes");
            // A null result is a failed download and leaves the sync date alone. An empty array
            // means nothing changed, which counts as success, so the date still moves forward.
            if (videoEvents != null) {
                saveToDBIsSuccessful = true;
            }
        }

        if (saveToDBIsSuccessful) {
            // The stored sync date is the time taken before the download started, not the time it
            // finished.
            syncInfo.lastVideoEventSyncDate = currentDateTime;
            UserDataSyncService.getInstance().saveSyncInfoForUser(syncInfo);
        }

        return saveToDBIsSuccessful;
    }

    /**
     * Deletes events dated before midnight UTC a configured number of days back. For example, with
     * 30 purge days and a run at 15:00 UTC on day 40, the cutoff is 00:00 on day 10.
     */
    public void purgeOldVideoEvents() {
        DateTime cutoffDateTime = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay().minusDays(GlobalState.getInstance().getAppSettings().getUserDataPurgeDays());

        Log.d(LOGGER_TAG, String.format("Purging video events with cutoff date: [%s]", cutoffDateTime.toString()));
        int rowsDeleted = _videoEventRepository.deleteVideoEventsEarlierThanDate(cutoffDateTime);
        Log.d(LOGGER_TAG, String.format("Purging video events deleted [%s] events", rowsDeleted));
    }

    /**
     * Shuts down the executor and drops its reference. A fresh instance from getInstance after dispose creates its
     * own executor.
     */
    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
        // The null check makes a second teardown call harmless.
        if (_executorService != null) {
            _executorService.shutdown();
        }
        _executorService = null;
    }

    /**
     * Because shutdown does not cancel queued work, save tasks already queued on the old executor
     * still run after this call.
     */
    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");

        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

    /**
     * Each event type has its own enable flag and threshold. An event is critical only when its
     * flag is on and its severity is strictly above the threshold. Missing settings, or any event
     * type not listed, give false.
     */
    private static boolean isCriticalEvent(int eventType, int eventSeverity) {
        boolean result = false;
        VideoSettings videoSettings = GlobalState.getInstance().getVideoSettings();

        if (videoSettings == null) {
            Log.e(LOGGER_TAG, "ERROR: Video settings not found for calculation whether event is critical");
            result = false;
        } else {
            Enums.VideoEventType vetype = Enums.VideoEventType.from(eventType);
            switch (vetype) {
                case HarshDrivingEvent:
                    if (videoSettings.enableHarshBrakeCriticalThreshold) {
                        // Braking, acceleration and cornering compare a speed converted from the
                        // sensor severity. Stop sign, speed limit and tailgating events compare
                        // the raw severity. For example, with a threshold of 8 a converted value
                        // of 8.0 is not critical, because the test is strictly greater than.
                        double convertedEventSeverity = LMUtilities.convertSensorEventSeverityToMilesPerHour(eventSeverity);
                        result = convertedEventSeverity > videoSettings.harshBrakeCriticalThreshold;
                    }
                    break;
                case HarshAccelerationEvent:
                    if (videoSettings.enableHarshAccelCriticalThreshold) {
                        double convertedEventSeverity = LMUtilities.convertSensorEventSeverityToMilesPerHour(eventSeverity);
                        result = convertedEventSeverity > videoSettings.harshAccelCriticalThreshold;
                    }
                    break;
                case HarshCorneringEvent:
                    if (videoSettings.enableHarshCornerCriticalThreshold) {
                        double convertedEventSeverity = LMUtilities.convertSensorEventSeverityToMilesPerHour(eventSeverity);
                        result = convertedEventSeverity > videoSettings.harshCornerCriticalThreshold;
                    }
                    break;
                case StopSignViolationEvent:
                    if (videoSettings.enableStopSignMinSpeedCriticalThreshold) {
                        result = eventSeverity > videoSettings.stopSignMinSpeedCriticalThreshold;
                    }
                    break;
                case PostedSpeedLimitExceededEvent:
                    if (videoSettings.enableSpeedSignGraceOverSpeedCriticalThreshold) {
                        result = eventSeverity > videoSettings.speedSignGraceOverSpeedCriticalThreshold;
                    }
                    break;
                case TailgatingEvent:
                    if (videoSettings.enableTailgatingSensitivityCriticalThreshold) {
                        result = eventSeverity > videoSettings.tailgatingSensitivityCriticalThreshold;
                    }
                    break;
            }

        }
        return result;
    }
}
