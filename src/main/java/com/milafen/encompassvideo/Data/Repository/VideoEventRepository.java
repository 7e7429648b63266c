/*
 * Stores and queries video events, running each DAO call on the instance's single worker thread
 * and, in most methods, blocking on the returned Future so callers get results synchronously.
 * Company and employee ids for locally saved events, and the driver id for downloaded events, are
 * read from the current GlobalState user at the moment the task runs. saveDownloadedVideoEvents
 * merges a server batch into the table, inserting unseen events and patching a few fields on known
 * ones. The date-range queries take inclusive local dates and turn them into a UTC range whose end
 * is exclusive. Errors are logged and mapped to null, false or zero.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.VideoEventDao;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class VideoEventRepository {

    private final String LOGGER_TAG = "[VideoEventRepo]";

    private VideoEventDao _videoEventDao;
    private ExecutorService _executorService;

    public VideoEventRepository(Context applicationContext) {
        _videoEventDao = AppDatabase.getInstance(applicationContext).videoEventDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * These three helpers read the current user on every call, so a background task uses whatever
     * user GlobalState holds when the task runs, not when the public method was invoked.
     */
    private String getCompanyId() {
        return GlobalState.getInstance().getCurrentKmbUser().CompanyId;
    }

    private String getEmployeeId() {
        return GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeId;
    }

    private String getDriverId() {
        return GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode;
    }

    /**
     * Returns the DAO's count of deleted rows, or 0 if the task fails or is interrupted.
     */
    public Integer deleteVideoEventsEarlierThanDate(DateTime dateBefore) {
        int deletedEntryCount = 0;

        try {
            deletedEntryCount = _executorService.submit(()-> {
                return _videoEventDao.deleteEventsBefore(dateBefore);
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return deletedEntryCount;
    }

    public VideoEvent saveVideoEvent(VideoEvent event) {
        try {
            return _executorService.submit(()-> {

                // Any company and employee ids already on the caller's event are overwritten
                // before the insert.
                event.companyId = getCompanyId();
                event.dmoEmployeeId = getEmployeeId();

                // The long row id is narrowed to int for the follow-up lookup, and the object
                // returned is the row re-read by that id, not the argument.
                int rowId = (int) _videoEventDao.insertEvent(event);
                if(rowId > 0) {
                    return _videoEventDao.getEventById(rowId);
                }
                // Null here means the insert gave no positive row id; null is also returned for a
                // failed or interrupted task.
                return null;
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return null;
    }

    /**
     * True only when the DAO reports at least one row changed.
     */
    public boolean updateVideoEvent(VideoEvent event) {
        try {
            return _executorService.submit(()-> {
                int numUpdated = _videoEventDao.updateEvent(event);
                return numUpdated > 0;
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return false;
    }


    /**
     * Unlike the other methods, this one does not use the executor: the conversion and the DAO
     * call run on the caller's thread, and the DAO's LiveData is returned directly.
     */
    public LiveData<Integer> getVideoEventCountByDriverAndDateRange(int driverId, String dmoEmployeeId,
                                                              DateTime startDateInclusive, DateTime endDateInclusive) {
        // Add a day to the end date and convert to UTC
        DateTime utcStartDateInclusive = DateTimeUtilities.localDateTimeToUTCDateTime(startDateInclusive);
        // Adding a day turns the inclusive end into an exclusive bound: an end at the midnight
        // that starts the last day becomes the following midnight, so events anywhere in that last
        // day still match.
        DateTime utcEndDateExclusive = DateTimeUtilities.localDateTimeToUTCDateTime(endDateInclusive.plusDays(1));

         return _videoEventDao.getEventCountByDriverAndDateRange(driverId, dmoEmployeeId, utcStartDateInclusive, utcEndDateExclusive);
    }

    /**
     * Same range rule as the count query, but run on the worker thread; returns null rather than
     * an empty list when the task fails.
     */
    public List<VideoEvent> getVideoEventsByDriverAndDateRange(int driverId, String dmoEmployeeId,
                                                               DateTime startDateInclusive, DateTime endDateInclusive) {
        List<VideoEvent> videoEvents = null;
        try {
            videoEvents = _executorService.submit(() -> {
                // Add a day to the end date and convert to UTC
                DateTime utcEndDateExclusive = DateTimeUtilities.localDateTimeToUTCDateTime(endDateInclusive.plusDays(1));
                DateTime utcStartDateInclusive = DateTimeUtilities.localDateTimeToUTCDateTime(startDateInclusive);

                return _videoEventDao.getEventsByDriverAndDateRange(driverId, dmoEmployeeId, utcStartDateInclusive, utcEndDateExclusive);

            }).get();
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error occurred: getVideoEventsByDriverAndDateRange " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }
        return videoEvents;
    }

    public VideoEvent getEventById(long eventId) {
        try {
            return _executorService.submit(()-> _videoEventDao.getEventById(eventId)).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return null;
    }
    /**
     * Returns null if the task fails; otherwise whatever array the DAO produces.
     */
    public VideoEvent[] getUnsubmittedEvents() {
        VideoEvent[] events = null;
        try {
            events = _executorService.submit(() ->
                _videoEventDao.getUnsubmittedEvents()
            ).get();
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error occurred: getUnsubmittedEvents " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }
        return events;
    }

    /**
     * Returns true only if every event was inserted, updated or needed no change; an empty array
     * writes nothing and returns true. A failure on one event does not stop the loop, so later
     * events are still saved.
     */
    public boolean saveDownloadedVideoEvents(VideoEvent[] events) {
        try {
            return _executorService.submit(()-> {
                Log.d(LOGGER_TAG, String.format("save video event list with item count: [%d]", events.length));
                boolean haveAnyEventsFailed = false;
                boolean isSuccessful;

                for(VideoEvent event : events) {
                    // check for an existing entry using the event's key fields
                    VideoEvent storedVideoEvent =
                            _videoEventDao.getEventByEventDetails
                                    (event.companyId, event.dmoEmployeeId, event.eventDateTimeUtc, event.eventType, event.tripId);

                    // Matching is by company, employee, event time, type and trip id; no match
                    // means the event is not yet stored locally.
                    if (storedVideoEvent == null) {
                        Log.d(LOGGER_TAG, String.format
                                ("Save downloaded video events found new event to insert with eventdatedatetime:[%s] and type:[%s]",
                                        event.eventDateTimeUtc, event.eventType));
                        // Events that arrive through the download are stored as already submitted,
                        // and the driver id comes from the current user rather than from the
                        // incoming event.
                        event.isSubmitted = true;
                        event.driverId = getDriverId();
                        long rowId = _videoEventDao.insertEvent(event);
                        isSuccessful = rowId > 0;
                    } else {
                        // Only two fields of a known event are merged. The video URI is taken only
                        // when the incoming value begins with http in any letter case and differs
                        // from the stored one, so a non-http incoming value never replaces the
                        // stored one. The critical flag is copied whenever it differs, and all
                        // other stored fields stay as they are.
                        boolean updateFields = false;
                        int rowsUpdated;

                        // save changed fields in Database entity storedVideoEvent
                        if (event.eventVideoUri != null
                                && event.eventVideoUri.toLowerCase().startsWith("http")
                                && !TextUtils.equals(storedVideoEvent.eventVideoUri, event.eventVideoUri)) {
                            storedVideoEvent.eventVideoUri = event.eventVideoUri;
                            updateFields = true;
                        }
                        if (event.isCritical != storedVideoEvent.isCritical) {
                            storedVideoEvent.isCritical = event.isCritical;
                            updateFields = true;
                        }

                        if(updateFields) {
                            rowsUpdated = _videoEventDao.updateEvent(storedVideoEvent);
                            isSuccessful = rowsUpdated > 0;

                            Log.d(LOGGER_TAG, String.format("save downloaded video events with eventdatetimeutc [%s] and type: [%s] isSuccessful: [%b]",
                                    storedVideoEvent.eventDateTimeUtc, storedVideoEvent.eventType, isSuccessful));
                        } else {
                            // No differing fields means no write, which still counts as success.
                            isSuccessful = true;
                        }
                    }

                    // tell caller if save failed
                    if(!isSuccessful) {
                        haveAnyEventsFailed = true;
                    }
                }

                Log.d(LOGGER_TAG, String.format("save downloaded video event list with item count: [%d] haveAnyEventsFailed: [%b]", events.length, haveAnyEventsFailed));

                return !haveAnyEventsFailed;
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return false;
    }
}
