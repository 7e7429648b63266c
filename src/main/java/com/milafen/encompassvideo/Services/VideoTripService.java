/*
 * Tracks trips locally and submits finished ones to an IoT hub. startTrip closes any trips still
 * open as not ended successfully and writes a new in-progress record. endTrip marks the trip
 * complete, uploads user data, then schedules a delayed job. That job sends pending video events
 * and, only if they all succeed, submits every complete unsent trip. A failed trip submission is
 * retried once after the hub settings are reset. One shared instance holds the repository and a
 * one-thread scheduler until dispose shuts the scheduler down.
 */
package com.milafen.encompassvideo.Services;

import android.content.Context;

import com.milafen.encompassvideo.Configuration.GlobalState;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Data.Repository.VideoTripRepository;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;
import com.milafen.encompassvideo.Utility.Enums;
import com.milafen.encompassvideo.Utility.Log;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class VideoTripService {
    private static volatile VideoTripService singleton = null;
    private static final String LOGGER_TAG = "[VideoTripService]";

    /**
     * Has one thread, so the delayed submissions from successive endTrip calls run one after
     * another.
     */
    ScheduledExecutorService _executor = null;

    /**
     * Double-checked locking on the volatile field builds exactly one instance, even when threads
     * race.
     */
    public static VideoTripService getInstance() {
        if (singleton == null) {
            synchronized (VideoTripService.class) {
                if (singleton == null) {
                    singleton = new VideoTripService();
                }
                return singleton;
            }
        }
        return singleton;
    }

    private VideoTripRepository _videoTripRepository;

    private VideoTripService() {
        _videoTripRepository = new VideoTripRepository(GlobalState.getInstance().getContext());
        _executor = Executors.newScheduledThreadPool(1);
    }

    /**
     * Returns true for a null trip. On failure it resets the hub settings and tries exactly once
     * more; after a second failure it resets them again and returns false. A successful send
     * stores the trip as submitted.
     */
    private boolean submitVideoTrip(VideoTrip trip) {
        boolean isSubmitted = true;
        if (trip != null) {
            isSubmitted = NetworkDataService.getInstance().submitVideoTripToIoTHub(trip);
            Log.d(LOGGER_TAG, String.format("Submit video trip: [%s] isSuccessful: [%b]", trip.tripId, isSubmitted));
            if (isSubmitted) {
                trip.isSubmitted = true;
                recordTripSubmission(trip);
            } else {
                // reset the IoTHub settings and try once more
                Log.d(LOGGER_TAG, String.format("Starting retry submit video trip...", trip.tripId, isSubmitted));
                IoTHubService.getInstance().resetIoTHubSettings();
                isSubmitted = NetworkDataService.getInstance().submitVideoTripToIoTHub(trip);
                Log.d(LOGGER_TAG, String.format("Retry submit video trip: [%s] isSuccessful: [%b]", trip.tripId, isSubmitted));
                if (isSubmitted) {
                    trip.isSubmitted = true;
                    recordTripSubmission(trip);
                } else {
                    IoTHubService.getInstance().resetIoTHubSettings();
                }
            }
        }
        return isSubmitted;
    }

    private void recordTripSubmission(VideoTrip videoTrip) {
        videoTrip.isSubmitted = true;
        _videoTripRepository.saveVideoTrip(videoTrip);
    }

    /**
     * A null id is ignored. Trips still incomplete are closed before the new record is written, so
     * a trip whose end was never recorded does not stay in progress. A signed-in user and a unit
     * must be set.
     */
    private void recordTripStart(String tripId, DateTime tripStartTime) {
        Log.d(LOGGER_TAG, "recordTripStart");

        if (tripId == null) {
            return;
        }

        List<VideoTrip> incompleteTrips = _videoTripRepository.getIncompleteVideoTrips();
        if (incompleteTrips != null) {
            for (VideoTrip trip : incompleteTrips) {
                Log.d(LOGGER_TAG, String.format("Marking trip [%s] as Complete-NotEndedSuccessfully", trip.id));
                trip.tripStatus = Enums.TripStatus.CompleteNotEndedSuccessfully;
                _videoTripRepository.saveVideoTrip(trip);
            }
        }

        VideoTrip newTrip = new VideoTrip();
        newTrip.tripId = tripId;
        // The caller passes local time; it is stored as UTC.
        newTrip.tripStartDateTimeUtc = DateTimeUtilities.localDateTimeToUTCDateTime(tripStartTime);
        newTrip.tripEndDateTimeUtc = null;
        newTrip.tripStatus = Enums.TripStatus.InProgress;
        newTrip.companyId = GlobalState.getInstance().getCurrentKmbUser().CompanyId;
        newTrip.driverId = GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeCode;
        newTrip.dmoEmployeeId = GlobalState.getInstance().getCurrentKmbUser().DmoEmployeeId;
        newTrip.fleetId = GlobalState.getInstance().getCurrentKmbUser().LMFleetId;
        newTrip.unitId = GlobalState.getInstance().getUnit().unitId;
        newTrip.isSubmitted = false;

        Log.d(LOGGER_TAG, String.format("Creating InProgress record for trip:[%s]", tripId));

        _videoTripRepository.saveVideoTrip(newTrip);
    }

    /**
     * Returns the updated trip. Returns null for a null id or an unknown trip; an unknown trip is
     * only logged.
     */
    private VideoTrip recordTripEnd(String tripId, DateTime tripEndTime) {
        Log.d(LOGGER_TAG, String.format("RecordTripEnd trip [%s] [%s]", tripId, tripEndTime));

        if (tripId == null) {
            return null;
        }

        VideoTrip trip = _videoTripRepository.getTripByTripId(tripId);
        if (trip == null) {
            Log.d(LOGGER_TAG, String.format("Attempt to record trip end, but trip [%s] not found", tripId));
        } else {
            Log.d(LOGGER_TAG, String.format("Marking trip [%s] as Complete-EndedSuccessfully", tripId));
            trip.tripStatus = Enums.TripStatus.CompleteEndedSuccessfully;
            trip.tripEndDateTimeUtc = DateTimeUtilities.localDateTimeToUTCDateTime(tripEndTime);
            _videoTripRepository.saveVideoTrip(trip);
        }

        return trip;
    }

    public void startTrip(String tripId, DateTime tripStartTime) {
        recordTripStart(tripId, tripStartTime);
    }

    /**
     * Null or empty ids do nothing. The user data upload runs on the caller's thread before
     * scheduling. Its result is only logged, and the submission is scheduled either way.
     */
    public void endTrip(String tripId, DateTime tripEndTime) {
        if (tripId != null && !tripId.isEmpty()) {
            Log.d(LOGGER_TAG, String.format("Ending trip [%s]", tripId));

            recordTripEnd(tripId, tripEndTime);
            // The trip submission is delayed by the configured number of minutes.

            int delayInMinutes = GlobalState.getInstance().getAppSettings().getSubmitVideoTripDelayMinutes();
            // Zero or a negative setting becomes 5 minutes; a setting of 3 stays 3.
            if (delayInMinutes <= 0) {
                delayInMinutes = 5;  // fall back to 5 minutes when no positive delay is configured
            }

            // Upload the user data before scheduling the trip submission.
            Log.d(LOGGER_TAG, String.format("During trip end, about to upload data"));
            boolean isUploadSuccessful = UserDataSyncService.getInstance().upload();
            Log.d(LOGGER_TAG, String.format("Scheduling submission of trip [%s] with delay [%d] minutes isUploadSuccessful:{%b}", tripId, delayInMinutes, isUploadSuccessful));

            // Runs later on the scheduler thread. Events are sent first so that trips are never
            // submitted ahead of their events.
            _executor.schedule(() -> {
                Log.d(LOGGER_TAG, String.format("Attempting delayed submission of trip [%s]", tripId));
                boolean isEventsSubmitSuccessful =  VideoEventService.getInstance().submitAllUnsubmittedEvents();
                if (isEventsSubmitSuccessful) {
                    // trips are only submitted once all events have been submitted
                    getInstance().submitAllVideoTrips();
                }

            }, delayInMinutes, TimeUnit.MINUTES);
        }
    }

    /**
     * Tries every complete unsent trip and keeps going after failures. Returns true only when each
     * send succeeded, and true when there are none to send.
     */
    public boolean submitAllVideoTrips() {
        boolean isSuccessful = true;
        List<VideoTrip> completeVideoTrips = _videoTripRepository.getCompleteUnsubmittedVideoTrips();

        if (completeVideoTrips.size() > 0) {
            Log.d(LOGGER_TAG, String.format("Submitting %d complete unsubmitted video trips", completeVideoTrips.size()));
            for (VideoTrip trip : completeVideoTrips) {
                boolean isEventSubmitSuccessful = submitVideoTrip(trip);
                if (!isEventSubmitSuccessful) {
                    isSuccessful = false;
                }
            }
        } else {
            Log.d(LOGGER_TAG, String.format("Submit video trips found no trips to submit"));
        }

        return isSuccessful;
    }

    public void purgeOldVideoTrips() {
        // Uses the same cutoff rule as the event purge: midnight UTC today, minus the configured
        // purge days.
        DateTime cutoffDateTime = DateTime.now(DateTimeZone.UTC).withTimeAtStartOfDay().minusDays(GlobalState.getInstance().getAppSettings().getUserDataPurgeDays());

        Log.d(LOGGER_TAG, String.format("Purging video trips with cutoff date: [%s]", cutoffDateTime.toString()));
        int rowsDeleted = _videoTripRepository.deleteVideoTripsEarlierThanDate(cutoffDateTime);
        Log.d(LOGGER_TAG, String.format("Purging video trips deleted [%s] events", rowsDeleted));
    }

    public void teardown(Context context) {
        Log.d(context, LOGGER_TAG, "Teardown");
        // Under the scheduled pool's default policy, submissions already scheduled still run when
        // their delay ends; no new ones can be scheduled.
        _executor.shutdown();
    }

    public static void dispose(Context context) {
        Log.d(context, LOGGER_TAG, "dispose");

        if (singleton != null) {
            singleton.teardown(context);
            singleton = null;
        }
    }

}
