/*
 * Uploads locally stored trips, their events and route-file references to a web API, along with
 * independent events that belong to no trip. startProcessing starts a background thread that runs
 * uploadPendingData. On each pass that loop asks the DAOs for trips that are due and hands them to
 * uploadTrips, or, when none are due, posts one batch of independent events. The loop ends when
 * connectivity is lost, after more than ten failures, or when there is no work left. The
 * build*Json helpers assemble the payloads, and the network callbacks mark rows uploaded, change
 * trip upload states and next-update times, record failed requests under per-trip keys, and
 * schedule later checks. The loop and the callbacks share failCount and the stopped flag.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUploadService implements ProcessingService {

    /**
     * Built with the same number that getID returns.
     */
    static final StreamParamCalculator logger = new StreamParamCalculator(872382, DataUploadService.class);

    /**
     * Only stopProcessing writes this, and only to set it true; nothing in this class clears it.
     * After a stop, every later startProcessing call therefore returns at once. Being volatile
     * makes the write from the upload thread visible to startProcessing callers on other threads.
     */
    private volatile boolean stopped = false;
    /**
     * Set only when startProcessing receives a non-null listener. stopProcessing notifies it once.
     */
    private ProcessListener processingListener;

    /**
     * Holds the application context rather than the caller's, so the long-lived worker thread and
     * the network callbacks don't keep the caller's component alive.
     */
    Context context;

    private DataUploadServiceDao uploadDao;
    DataAccessObject dataAccessObject;
    private RouteFileDAO routeFileDao;
    TripDAO tripDao;
    private LMFileDAO lmFileDao;

    /**
     * The worker started by startProcessing. It is replaced only when it is null or has finished,
     * so calls made while a loop is running don't start a second loop.
     */
    private Thread uploadThread;
    /**
     * Incremented by every failure callback in this class and read by the loop in
     * uploadPendingData, which stops once the count exceeds 10. Nothing here resets it, so the
     * limit spans the whole life of the instance.
     */
    int failCount;

    /**
     * Resolves every DAO from the application database up front. The worker thread and the
     * callbacks then use these fields without further lookups.
     */
    public DataUploadService(Context context) {
        this.context = context.getApplicationContext();
        uploadDao = AppDatabase.getInstance(this.context).dataUploadServiceDao();
        dataAccessObject = AppDatabase.getDataAccessObject(this.context);
        routeFileDao = AppDatabase.getInstance(this.context).routeFileDao();
        tripDao = AppDatabase.getTripDao(this.context);
        lmFileDao = AppDatabase.getLMFileDao(this.context);
    }

    @Override
    public String getServiceName() {
        // The simple class name is used as the listener label and as the name given to the thread
        // factory.
        return getClass().getSimpleName();
    }

    // Triggers another upload run after the given delay
    private static void scheduleUploadCheck(long delay) {
        // The delay is in the same milliseconds as the next-update timestamps. Callers pass either
        // 900000 (15 minutes) or a wait computed from the server's response.
        ThreadPools.postDelayed(() -> triggerUpload(), delay);
    }

    /**
     * Does nothing when no SdkInstance instance exists.
     */
    private static void triggerUpload() {
        SdkInstance host = SdkInstance.getInstance();
        if (host != null) {
            host.getListener().triggerUpload();
        }
    }

    /**
     * Answers whether a run would have anything to send: a due trip or a pending independent
     * event. It returns true only when data can also be transmitted right now. Both counts are
     * computed and logged before connectivity is checked.
     */
    public static boolean hasPendingWork(Context ctx) {
        DataUploadServiceDao uploadDao = AppDatabase.getInstance(ctx).dataUploadServiceDao();
        boolean hasPendingTrips;
        // Picks between two DAO queries for due trips. uploadPendingData makes the same choice, so
        // both agree on what counts as pending.
        if (SystemUtil.isLollipop()) {
            hasPendingTrips = uploadDao.hasTripAwaitingRetry(SystemUtil.getAdjustedTime()) > 0;
        } else {
            hasPendingTrips = uploadDao.hasUploadableTrip(SystemUtil.getAdjustedTime()) > 0;
        }
        // The event count receives the current adjusted time and a time 24 hours earlier
        // (24*60*60*1000 = 86,400,000 ms).
        boolean independentEvents = AppDatabase.getDataAccessObject(ctx).countPendingEvents(SystemUtil.getAdjustedTime(), SystemUtil.getAdjustedTime() - (24 * 60 * 60 * 1000)) > 0;
        AppLogger.getInstance(ctx).logMessage(DataUploadService.class.getSimpleName(),"Checking for pending trips to upload  hasPendingTrips:"+hasPendingTrips);
        AppLogger.getInstance(ctx).logToFile(DataUploadService.class.getSimpleName(), "hasPendingWork", "Pending info trips:" + hasPendingTrips+" independentEvents:"+independentEvents);
        return (hasPendingTrips || independentEvents) && SdkInstance.getConnectivityInfo().canDataTx(ctx);
    }

    @Override
    public void startProcessing(Context ctx, Bundle params, ProcessListener listener) {
        // A stopped instance returns here without touching the listener or starting a thread.
        if(stopped) {
            return;
        }
        // When nothing can be transmitted, stopProcessing latches stopped, so this instance will
        // not start again.
        if (!SdkInstance.getConnectivityInfo().canDataTx(context)) {
            stopProcessing();
            return;
        }
        // A null listener leaves any earlier listener in place. processStarted is called only when
        // a listener is passed.
        if(listener != null){
            processingListener = listener;
            processingListener.processStarted(context, getServiceName());
        }
        // A thread is started only if none exists or the previous one has ended.
        if(uploadThread == null || (uploadThread != null && !uploadThread.isAlive()) ) {
            uploadThread = LmThreadFactory.getInstance().createNamedThread(this::uploadPendingData,getServiceName());
            // The name carries the adjusted start time, and the log lines print thread names, so
            // separate runs can be told apart in the logs.
            uploadThread.setName("DataUploadThread: " + SystemUtil.getAdjustedTime());
            uploadThread.start();
        }
    }

    /**
     * Body of the worker thread. Each pass re-checks connectivity and failCount, then either
     * uploads every due trip or, if none are due, one batch of independent events. It exits when
     * neither exists. It always ends by calling stopProcessing, which latches the instance as
     * stopped.
     */
    private void uploadPendingData() {
        CloudDataUploader.startOldDataTxCheck(context);
        AppLogger.getInstance(context).logToFile(DataUploadService.class.getSimpleName(), "checkAndStartProcessing", "start sending data");
        while (true) {
            boolean canDataTx = SdkInstance.getConnectivityInfo().canDataTx(context);
            // The limit trips after the eleventh counted failure: a count of 10 still continues
            // and 11 stops. Failures counted by callbacks from earlier passes also count.
            if (failCount > 10 || !canDataTx) {
                AppLogger.getInstance(context).logToFile(DataUploadService.class.getSimpleName(), "checkAndStartProcessing", "Closing DataUploadService , failCount: " + failCount + ", canDataTx: " + canDataTx);
                break;
            }
            final List<TripAndMetadata> trips;
            // Same query choice as in hasPendingWork.
            if(SystemUtil.isLollipop()) {
                trips = uploadDao.getTripsAwaitingRetry(SystemUtil.getAdjustedTime());
            } else {
                trips = uploadDao.getUploadableTrips(SystemUtil.getAdjustedTime());
            }

            // Trips take priority: independent events are only looked at in a pass where no trip
            // is due.
            if (trips.size() > 0) {
                uploadTrips(trips);
            } else {
                // check for independent events and upload them
                Event[] events = dataAccessObject.getRetryableEvents("independent_event_request_id", SystemUtil.getAdjustedTime());
                // The fixed key independent_event_request_id is used to fetch these events and
                // also to record and clear failures of this upload below.
                if (events.length > 0) {
                    JSONObject creationJson = new JSONObject();
                    try {
                        creationJson.put("events", eventsToJson(events));
                        creationJson.put("common", buildCommonJson(null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppLogger.getInstance(context).logErrorToFile(DataUploadService.class.getSimpleName(),"sendIndependentEvents","JsonException while sending independent events, msg=" + e.getMessage() +
                                ", stacktrace=" + SystemUtil.getStackTrace(e));
                        dataAccessObject.deleteFailedRequest("independent_event_request_id");
                        dataAccessObject.deleteEvents(events);
                        continue;
                    }
                    // The common block is built with a null trip, so it uses the device's default
                    // time zone.
                    SensorFusion.postRequest(context, SensorFusion.getApiBaseUrl(context) + "create-independent-events", creationJson.toString(), new NetworkTimeoutOperation() {
                        @Override
                        final void onSuccess(int status, String response) {
                            dataAccessObject.deleteFailedRequest("independent_event_request_id");
                            dataAccessObject.deleteEvents(events);
                        }

                        @Override
                        final void onFailure(int status, String response) {
                            // A 404 is handled exactly like success: the failure record and the
                            // events are deleted.
                            if (status == 404) {
                                onSuccess(status, response);
                                return;
                            }
                            failCount++;
                            // The failure is recorded before it is read back, so dropRequest
                            // reflects this attempt.
                            addOrUpdateFailedRequest("independent_event_request_id", status, context);

                            final FailedHTTPRequest failedRequest = dataAccessObject.findFailedRequest("independent_event_request_id");
                            boolean wasRequestDropped = failedRequest != null && failedRequest.dropRequest;
                            // When the stored record is flagged to drop, the events are deleted
                            // rather than retried.
                            if (wasRequestDropped) {
                                dataAccessObject.deleteFailedRequest("independent_event_request_id");
                                dataAccessObject.deleteEvents(events);
                            }
                        }
                    });
                } else {
                    AppLogger.getInstance(context).logToFile(DataUploadService.class.getSimpleName(), "checkAndStartProcessing", "Closing DataUploadService , with pending trip count: " + trips.size() + ", # of independent events: " + events.length);
                    break;
                }
            }
        }
        stopProcessing();
    }

    /**
     * Handles each due trip by its finished flag and upload state. A finished trip is sent in one
     * request: create-and-save in state 0, stop-trip in state 1. An unfinished trip gets a
     * continuous update in state 1 and is created as ongoing in state 0. Connectivity is
     * re-checked before every trip, so losing it ends the batch early. Every failure path counts
     * toward failCount, and the ongoing-trip callbacks schedule a new check, usually 15 minutes
     * (900000 ms) later.
     */
    private void uploadTrips(List<TripAndMetadata> trips) {
        for (TripAndMetadata metadata : trips) {
            if (!SdkInstance.getConnectivityInfo().canDataTx(context)) {
                break; //can no longer TX data
            }
            if (metadata.trip.finished) {
                try {
                    AppLogger.getInstance(context).logDebug(DataUploadService.class.getSimpleName(), "uploadFinishedTripToCloud", "Uploading data for finished trip=" + metadata.trip.tripId +" : ThreadName: "+Thread.currentThread().getName());
                    // Attributes, events and pending route files are read once and captured by the
                    // callbacks. On success, exactly these events and files are marked uploaded.
                    final TripAttribute[] attributes = dataAccessObject.getTripAttributes(metadata.trip.tripId);
                    final Event[] events = dataAccessObject.getTripEventsToUpload(metadata.trip.tripId);
                    final List<RouteFileInfo> playableRouteFiles =
                            routeFileDao.getPendingFilesForTrip(metadata.trip.tripId);

                    final JSONObject creationJson = buildTripJson(metadata.trip, attributes, events, playableRouteFiles);

                    NetworkTimeoutOperation onSaveCallback = new NetworkTimeoutOperation() {
                        @Override
                        final void onSuccess(int status, String response) {
                            DataSyncStatusManager.onSyncSuccess(context);
                            handleTripSaved(metadata, events, playableRouteFiles);
                        }

                        @Override
                        final void onFailure(int status, String response) {
                            DataSyncStatusManager.onSyncSuccess(context);
                            failCount++;
                            addOrUpdateFailedRequest(metadata.trip.tripId, status, context);

                            AppLogger.getInstance(context).logDebug(DataUploadService.class.getSimpleName(), "onFinishedTripSaveFailed", "Failed to upload data for trip:" + metadata.trip.tripId + " code:" + status + " : ThreadName: " + Thread.currentThread().getName());
                            // Looked up after addOrUpdateFailedRequest, so it reflects this
                            // failure.
                            FailedHTTPRequest failedRequest = dataAccessObject.findFailedRequest(metadata.trip.tripId);
                            boolean wasRequestDropped = false;
                            // A 409 on a create (state not 1) is logged as the trip already
                            // existing on the server. The failure record is cleared and the state
                            // becomes 1, so a later pass sends stop-trip for this trip instead.
                            if (status == 409 && metadata.tripMetadata.uploadState != 1) {
                                AppLogger.getInstance(context).logErrorToFile(DataUploadService.class.getSimpleName(), "onFinishedTripSaveFailed", "Changing the trip upload state to STARTED, since trip already exists in server /stop-trip should be called for this trip");
                                if(failedRequest != null){
                                    dataAccessObject.deleteFailedRequest(failedRequest.requestId);
                                }
                                tripDao.changeTripUploadState(metadata.trip.tripId, 1);
                                EventReporter.reportEvent(new Callback.TripCreatedEvent(metadata.trip.tripId));
                                return;
                            } else if (status == 409) {
                                String json = creationJson.toString();
                                saveFailureDiagnostics(metadata.trip, json, status, response);
                                AppLogger.getInstance(context).logErrorToFile(DataUploadService.class.getSimpleName(), "onFinishedTripSaveFailed", "Obtained response code 409, hence sending data to s3 and calling trip-saved.");
                                handleTripSaved(metadata, events, playableRouteFiles);
                                return;
                            } else if (status == 400 || (failedRequest != null && failedRequest.dropRequest)) {
                                String json = creationJson.toString();
                                saveFailureDiagnostics(metadata.trip, json, status, response);
                                tripDao.cancelUploadingTrip(metadata.trip.tripId);
                                clearTripRequests(metadata);
                            }
                            if(failedRequest != null) {
                                AppLogger.getInstance(context).logWarningToFile(DataUploadService.class.getSimpleName(), "onFinishedTripSaveFailed", "Postponing data upload for trip:" + metadata.trip.tripId + " until:" + failedRequest.nextAttemptTimestamp +" : ThreadName: "+Thread.currentThread().getName());
                            }
                            // Creation failure is reported only for state 0. The save-failure
                            // event carries the stored record's dropRequest flag.
                            if (metadata.tripMetadata.uploadState == 0)
                                EventReporter.reportEvent(new Callback.TripCreationFailedEvent(metadata.trip.tripId));
                            EventReporter.reportEvent(new Callback.TripSaveFailedEvent(metadata.trip.tripId, failedRequest != null && failedRequest.dropRequest ? true : wasRequestDropped));
                        }
                    };
                    // A finished trip in any state other than 0 or 1 builds the JSON but posts
                    // nothing.
                    if (metadata.tripMetadata.uploadState == 1) {
                        SensorFusion.postRequest(context, SensorFusion.getApiBaseUrl(context) + "stop-trip", creationJson.toString(), onSaveCallback);
                    } else if (metadata.tripMetadata.uploadState == 0) {
                        RecordedDetails.postTripDetails(context, metadata.trip, creationJson, onSaveCallback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.getInstance(context).logErrorToFile(DataUploadService.class.getSimpleName(),"uploadFinishedTripToCloud", "Json exception while uploading trip:" + metadata.tripMetadata.tripId + " e=" + e.getMessage() +" : ThreadName: "+Thread.currentThread().getName());
                    tripDao.cancelUploadingTrip(metadata.trip.tripId);
                }
            } else if (metadata.tripMetadata.uploadState == 1) {
                //Call continuous update
                Event[] events = dataAccessObject.getUnuploadedEvents(metadata.trip.tripId);
                // Stats are skipped while the stored next-update time is still in the future. For
                // example, with nextUpdateTimeStamp = now + 600,000 the flag is true, and on
                // success the next-update time is left unchanged.
                final boolean skipTripStatsUpdate = metadata.tripMetadata.nextUpdateTimeStamp > SystemUtil.getAdjustedTime();
                final List<RouteFileInfo> playableRouteFiles =
                        routeFileDao.getPendingFilesForTrip(metadata.trip.tripId);

                JSONObject partialInfo = buildOngoingTripJson(metadata, events, playableRouteFiles, skipTripStatsUpdate);

                AppLogger.getInstance(context).logToFile(DataUploadService.class.getSimpleName(), "callContinuousUpdate", "Sending continuous update for trip=" + metadata.trip.tripId + " : ThreadName: "+Thread.currentThread().getName());

                SensorFusion.postRequest(context, SensorFusion.getApiBaseUrl(context) + "update-ongoing-trip", partialInfo.toString(), new NetworkTimeoutOperation() {
                    @Override
                    final void onSuccess(int status, String response) {
                        DataSyncStatusManager.onSyncSuccess(context);
                        AppLogger.getInstance(context).logToFile("NetworkOperation", "callContinuousUpdate:onSuccess:", "Partial success for Trip : "+metadata.trip.tripId+" nextUpdateTS: "+ metadata.tripMetadata.nextUpdateTimeStamp+" with status: "+status+" with response : "+response +" : ThreadName: "+Thread.currentThread().getName());
                        attachEvents(metadata.trip.tripId, events);
                        updateRouteFiles(playableRouteFiles);
                        EventReporter.reportEvent(new Callback.TripUpdatedEvent(metadata.trip.tripId));
                        // The next-update time moves 15 minutes ahead only when stats were sent,
                        // which keeps the earlier schedule for updates that skipped stats.
                        if (!skipTripStatsUpdate) {
                            updateNextUpdateTime(metadata.trip.tripId, SystemUtil.getAdjustedTime() + 900000L);
                        }
                        scheduleUploadCheck(900000L);
                        // Runs after every successful update, as it does after a finished trip is
                        // saved.
                        LMService.startComponent(context, PostUploadStatisticsService.class, false);
                    }

                    @Override
                    final void onFailure(int status, String response) {
                        DataSyncStatusManager.onSyncSuccess(context);
                        failCount++;
                        AppLogger.getInstance(context).logToFile("NetworkOperation", "callContinuousUpdate:onFailure", "TripId=" + metadata.trip.tripId+ " nextUpdateTS: "+( metadata.tripMetadata.nextUpdateTimeStamp) + " status=" + status+ " response="+response +" : ThreadName: "+Thread.currentThread().getName());
                        // For a 429, the body's remainingTime is in minutes. For example,
                        // remainingTime 3 gives 3*60*1000 = 180,000 ms, which becomes both the
                        // next-update offset and the retry delay. If the field is absent, the
                        // JSONException falls through to the conflictReason check below.
                        if (status == 429) {
                            // server asks to wait for the given number of minutes
                            try {
                                long delayTime = new JSONObject(response).getInt("remainingTime") * 60 * 1000L;
                                updateNextUpdateTime(metadata.trip.tripId, SystemUtil.getAdjustedTime() + delayTime);
                                scheduleUploadCheck(delayTime);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // For a 409, or a 429 without remainingTime, conflictReason decides the
                        // outcome. UPDATES_BLOCKED stops continuous updates and reports a blocked
                        // failure. TRIP_CLOSED only stops them. STALE_INPUT is handled like a
                        // success. Any other reason returns with nothing recorded or scheduled.
                        if (status == 409 || status == 429) {
                            try {
                                String retryReason = new JSONObject(response).getString("conflictReason");
                                if (retryReason != null) {
                                    if (retryReason.equalsIgnoreCase("UPDATES_BLOCKED")) {
                                        tripDao.cancelContinuousUpdateForTrip(metadata.trip.tripId);
                                        EventReporter.reportEvent(new Callback.TripUpdationFailedEvent(metadata.trip.tripId, true));
                                    } else if (retryReason.equalsIgnoreCase("TRIP_CLOSED")) {
                                        tripDao.cancelContinuousUpdateForTrip(metadata.trip.tripId);
                                    } else if(retryReason.equalsIgnoreCase("STALE_INPUT")) {
                                        attachEvents(metadata.trip.tripId, events);
                                        updateRouteFiles(playableRouteFiles);
                                        EventReporter.reportEvent(new Callback.TripUpdatedEvent(metadata.trip.tripId));
                                        if (!skipTripStatsUpdate) {
                                            updateNextUpdateTime(metadata.trip.tripId, SystemUtil.getAdjustedTime() + 900000L);
                                        }
                                        scheduleUploadCheck(900000L);
                                    }
                                }
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Other statuses, and bodies that are not JSON or lack conflictReason, are
                        // recorded under continuous_<tripId> and rechecked in 15 minutes.
                        addOrUpdateFailedRequest("continuous_" + metadata.trip.tripId, status, context);
                        EventReporter.reportEvent(new Callback.TripUpdationFailedEvent(metadata.trip.tripId, false));
                        scheduleUploadCheck(900000L);
                    }
                });
            } else if (metadata.tripMetadata.uploadState == 0) {
                // Sends the same payload as a finished-trip create, plus statusUpdateTimestamp:
                // the stop time, or else the start time, in ISO form.
                try {
                    AppLogger.getInstance(context).logToFile("DataUploadService", "createOnGoingTrip", "Creating an OnGoing trip=" + metadata.trip.tripId+" : ThreadName: "+Thread.currentThread().getName());
                    final TripAttribute[] attributes = dataAccessObject.getTripAttributes(metadata.trip.tripId);
                    final Event[] tripEvents = dataAccessObject.getTripEventsToUpload(metadata.trip.tripId);
                    final List<RouteFileInfo> playableRouteFiles =
                            routeFileDao.getPendingFilesForTrip(metadata.trip.tripId);

                    final JSONObject creationJson = buildTripJson(metadata.trip, attributes, tripEvents, playableRouteFiles);
                    creationJson.put("statusUpdateTimestamp", TimeFormats.formatIso(getTripTimestamp(metadata)));
                    RecordedDetails.postTripDetails(context, metadata.trip, creationJson, new NetworkTimeoutOperation() {
                        @Override
                        final void onSuccess(int status, String response) {
                            DataSyncStatusManager.onSyncSuccess(context);
                            AppLogger.getInstance(context).logDebug("NetworkOperation", "createOnGoingTrip:onSuccess", "Created an OnGoing trip=" + metadata.trip.tripId+" : ThreadName: "+Thread.currentThread().getName());
                            attachEvents(metadata.trip.tripId, tripEvents);
                            updateRouteFiles(playableRouteFiles);
                            // Switching to state 1 routes the trip to continuous updates from now
                            // on. The first update is due 15 minutes later.
                            tripDao.changeTripUploadState(metadata.trip.tripId, 1);
                            updateNextUpdateTime(metadata.trip.tripId, SystemUtil.getAdjustedTime() + 900000L);
                            EventReporter.reportEvent(new Callback.TripCreatedEvent(metadata.trip.tripId));
                            scheduleUploadCheck(900000L);
                        }

                        @Override
                        final void onFailure(int status, String response) {
                            DataSyncStatusManager.onSyncSuccess(context);
                            failCount++;
                            AppLogger.getInstance(context).logToFile("NetworkOperation", "createOnGoingTrip:onFailure", "Failed to create onGoing trip=" + metadata.trip.tripId + " status=" + status+ " response="+ response +" : ThreadName: "+Thread.currentThread().getName());
                            // A 409 moves the trip to state 1 without recording a failure.
                            if (status == 409) {
                                tripDao.changeTripUploadState(metadata.trip.tripId, 1);
                                scheduleUploadCheck(900000L);
                                return;
                            }
                            // Recorded under onGoing_<tripId>, one of the keys that
                            // clearTripRequests removes.
                            addOrUpdateFailedRequest("onGoing_" + metadata.trip.tripId, status, context);
                            EventReporter.reportEvent(new Callback.TripCreationFailedEvent(metadata.trip.tripId));
                            scheduleUploadCheck(900000L);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.getInstance(context).logErrorToFile(DataUploadService.class.getSimpleName(), "createOnGoingTrip","Json exception while creating OnGoing trip=" + metadata.trip.tripId+" e="+e.getMessage() +" : ThreadName: "+Thread.currentThread().getName());
                    // A JSON error stops continuous updates for the trip rather than retrying
                    // creation.
                    tripDao.cancelContinuousUpdateForTrip(metadata.trip.tripId);
                }
            }
        }
    }

    /**
     * Builds the update-ongoing-trip body. JSON errors are caught, and the partly filled object is
     * still returned. tripDuration is in seconds, from start to the stop-or-start timestamp: a
     * start of 1,000,000 ms and a stop of 1,600,000 ms give 600.
     */
    private static JSONObject buildOngoingTripJson(TripAndMetadata metadata, Event[] events, List<RouteFileInfo> playableRouteFiles, boolean skipTripStatsUpdate) {
        JSONObject partialInfo = new JSONObject();
        try {
            partialInfo.put("tripId", metadata.trip.tripId);
            partialInfo.put("fleetId", metadata.trip.fleetId);
            partialInfo.put("driverId", metadata.trip.driverId);
            partialInfo.put("events", eventsToJson(events));
            partialInfo.put("ongoing", true);
            partialInfo.put("routeFiles", routeFilesToJson(playableRouteFiles));
            partialInfo.put("skipTripStatsUpdate", skipTripStatsUpdate);
            // Offsets are negated here, in buildCommonJson and in buildTripJson, so every payload
            // uses the same sign convention.
            partialInfo.put("timezoneOffset", metadata.trip.timeZoneOffset * -1);
            partialInfo.put("timeZoneId", metadata.trip.timeZoneID);
            partialInfo.put("tripDuration", (getTripTimestamp(metadata) - metadata.trip.tripStartTime) / 1000);
            partialInfo.put("tripDistance", metadata.trip.tripDistance);

            partialInfo.put("statusUpdateTimestamp", TimeFormats.formatIso(getTripTimestamp(metadata)));
            JSONObject deviceJson = new JSONObject();
            deviceJson.put("os", "Android");
            deviceJson.put("imei", metadata.trip.deviceId);
            partialInfo.put("device", deviceJson);
            JSONObject sdkJson = new JSONObject();
            sdkJson.put("versionCode", metadata.trip.versionCode);
            sdkJson.put("versionName", metadata.trip.versionName);
            partialInfo.put("sdk", sdkJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return partialInfo;
    }

    private static long getTripTimestamp(TripAndMetadata metadata) {
        // Uses the stop time if there is one, otherwise the start time. A trip without a stop time
        // therefore reports a zero duration and an end equal to its start.
        return metadata.trip.tripStopTime == null ? metadata.trip.tripStartTime : metadata.trip.tripStopTime;
    }

    /**
     * Events whose getJSONObject returns null are left out, so the array can be shorter than the
     * input. An empty input gives an empty array.
     */
    private static JSONArray eventsToJson(Event[] events) {
        JSONArray eventArray = new JSONArray();
        for (Event event : events) {
            JSONObject jsonObject = event.getJSONObject();
            if (jsonObject != null) {
                eventArray.put(jsonObject);
            }
        }
        return eventArray;
    }

    /**
     * regionId comes from preferences and is 0 when unset. With a trip, its stored offset and zone
     * are used. Without one, the device's default zone at the adjusted current time is used, with
     * its millisecond offset passed through TimeFormats.millisToMinutes and negated.
     */
    private JSONObject buildCommonJson(@Nullable Trip trip) throws JSONException {
        JSONObject common = new JSONObject();
        common.put("regionId", PrefsStore.getInt(context, "region_id", 0));
        if (trip != null){
            common.put("timezoneOffset", trip.timeZoneOffset * -1);
            common.put("timeZoneId", trip.timeZoneID);
        } else {
            common.put("timezoneOffset", TimeFormats.millisToMinutes(TimeZone.getDefault().getOffset(SystemUtil.getAdjustedTime())) * -1);
            common.put("timeZoneId", TimeZone.getDefault().getID());
        }
        return common;
    }

    /**
     * Builds the body for a finished-trip create or stop and for an ongoing create. Attributes are
     * merged into the top level after most fields, so an attribute sharing a name with an earlier
     * key replaces it. routeFiles, events and common are written last and always win.
     */
    private JSONObject buildTripJson(Trip trip, TripAttribute[] attributes, Event[] events, List<RouteFileInfo> pendingFiles) throws JSONException {
        JSONObject creationJson = new JSONObject();
        // Runs first, so a device object is created only when a notification token is available.
        addNotificationToken(trip, creationJson);
        creationJson.put("tripId", trip.tripId);
        creationJson.put("asset", buildAssetJson(trip));
        creationJson.put("fleetId", trip.fleetId);
        creationJson.put("driverId", trip.driverId);
        creationJson.put("ongoing", !trip.finished);
        creationJson.put("ignitionId", trip.ignitionId);
        creationJson.put("ignitionTripIndex", trip.ignitionTripIndex);
        creationJson.put("timeZoneId", trip.timeZoneID);
        creationJson.put("timezoneOffset", trip.timeZoneOffset * -1);
        creationJson.put("startTimeUTC", TimeFormats.formatIso(trip.tripStartTime));
        creationJson.put("endTimeUTC", TimeFormats.formatIso(trip.tripStopTime == null ? trip.tripStartTime : trip.tripStopTime));
        creationJson.put("tripDistance", trip.tripDistance);
        // driverAssigned is false only when the driver id is exactly _UNASSIGNED.
        creationJson.put("driverAssigned", !trip.driverId.equals("_UNASSIGNED"));
        creationJson.put("didStartTripAutomatically", trip.didStartTripAutomatically);
        creationJson.put("dvrConsent", trip.dvr);
        creationJson.put("edvrConsent", trip.edvr);

        // Both max indexes come from the database for the whole trip, not from the pending lists
        // passed in.
        int maxRouteFileIndex = uploadDao.getMaxFileIndex(trip.tripId);
        int maxEventIndex = dataAccessObject.getMaxEventIndex(trip.tripId);

        creationJson.put("maxEventIndex", maxEventIndex);
        creationJson.put("maxRouteFileIndex", maxRouteFileIndex);

        // Locations are added only when the trip's versionCode is above 53000.
        if (trip.versionCode > 53000) {
            addLocations(creationJson, trip);
        }
        putAttributes(attributes, creationJson);
        //construct routeFiles array
        creationJson.put("routeFiles", routeFilesToJson(pendingFiles));
        creationJson.put("events", eventsToJson(events));
        creationJson.put("common", buildCommonJson(trip));
        return creationJson;
    }

    private static void addLocations(JSONObject creationJson, Trip trip) throws JSONException {
        putLocation("firstLocation", creationJson, trip.firstLocation);
        putLocation("lastLocation", creationJson, trip.lastLocation);
    }

    /**
     * Copies the location's fields into a nested object under the given key.
     */
    private static void putLocation(String name, JSONObject creationJson, LMLocation location) throws JSONException {
        JSONObject loc = new JSONObject();
        loc.put("latitude", location.latitude);
        loc.put("longitude", location.longitude);
        loc.put("altitude", location.altitude);
        loc.put("bearing", location.bearing);
        loc.put("speed", location.speed);
        loc.put("hasSpeed", location.hasSpeed);
        loc.put("accuracy", location.accuracy);
        creationJson.put(name, loc);
    }

    /**
     * For RIDECAM_PLUS the same package array is written under both plusPackages and packages, and
     * a null or empty plan is sent as STANDARD. Metadata that is not valid JSON is skipped, and
     * the asset is sent without it.
     */
    private static JSONObject buildAssetJson(Trip trip) throws JSONException {
        JSONObject assetJson = new JSONObject();
        assetJson.put("assetId", trip.assetId);
        assetJson.put("dutyType", trip.dutyType);
        assetJson.put("cameraType", trip.cameraType);
        JSONArray allPackages = new JSONArray(trip.packages);
        if (trip.cameraType.equals("RIDECAM_PLUS")) {
            assetJson.put("ridecamPlusPlan", !SystemUtil.isNullOrEmpty(trip.ridecamPlusPlan) ? trip.ridecamPlusPlan : "STANDARD");
            assetJson.put("plusPackages", allPackages);
            assetJson.put("packages", allPackages);
        } else {
            assetJson.put("packages", allPackages);
        }

        if (trip.metadata != null) {
            try {
                assetJson.put("metadata", new JSONObject(trip.metadata));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        return assetJson;
    }

    /**
     * Merges into an existing device object if the payload already has one. Nothing is added when
     * no token comes back.
     */
    private void addNotificationToken(Trip trip, JSONObject creationJson) throws JSONException {
        String notificationToken = getNotificationToken(trip);
        if(notificationToken == null) return;
        JSONObject deviceJson = creationJson.optJSONObject("device");
        if(deviceJson == null) {
            deviceJson = new JSONObject();
        }
        deviceJson.put("notificationToken", notificationToken);
        deviceJson.put("notificationService", "Pushy");
        creationJson.put("device", deviceJson);
    }

    /**
     * A stored token always wins. Otherwise a token is registered only for trips with dvr or edvr
     * consent that also pass shouldAttachNotification.
     */
    private String getNotificationToken(Trip trip) {
        if(!SystemUtil.isNullOrEmpty(trip.notificationToken)) return trip.notificationToken;
        if(!trip.dvr && !trip.edvr) return null;
        if(!shouldAttachNotification(trip)) return null;
        return PushyTokenManager.registerAndGetToken(context);
    }

    private boolean shouldAttachNotification(Trip trip) {
        // RIDECAM_PLUS qualifies outright. Other camera types need a config that has a DVR
        // package.
        if(trip.cameraType.equalsIgnoreCase("RIDECAM_PLUS")) return true;
        LMConfig config = getTripConfig(trip);
        return config != null && config.hasDvrPackage();
    }

    private LMConfig getTripConfig(Trip trip) {
        // Uses the stored config if there is one. Otherwise it fetches and then reads the store
        // again, which can still give null.
        LMConfig config = AdasEngine.loadConfig(context, trip.fleetId, trip.assetId);
        return config == null ? fetchTripConfig(trip) : config;
    }

    /**
     * Returns null when the store holds no config even after the fetch.
     */
    private LMConfig fetchTripConfig(Trip trip) {
        AssetConfigCallback callback = new AssetConfigCallback(context, trip.fleetId, trip.assetId) {
            @Override
            final void onFetchError(int status) {
                // errors are ignored, the stored config is read below
            }
        };
        RecordedDetails.fetchAssetConfiguration(context, trip.fleetId, trip.assetId, callback, true);
        return AdasEngine.loadConfig(context, trip.fleetId, trip.assetId);
    }

    /**
     * Final step for a saved trip, also used after a 409 on stop-trip. Marking the captured events
     * and files uploaded leaves anything added later pending. Creation is reported only if the
     * trip was still in state 0. Setting the next-update time to Long.MAX_VALUE means any
     * comparison with the current time finds it in the future. All failure records for the trip
     * are cleared.
     */
    private void handleTripSaved(TripAndMetadata metadata, Event[] events, List<RouteFileInfo> playableRouteFiles) {
        AppLogger.getInstance(context).logDebug(DataUploadService.class.getSimpleName(), "onTripSaved", "Uploaded data for trip:" + metadata.trip.tripId+" : ThreadName: "+Thread.currentThread().getName());
        attachEvents(metadata.trip.tripId, events);
        updateRouteFiles(playableRouteFiles);
        if (metadata.tripMetadata.uploadState == 0)
            EventReporter.reportEvent(new Callback.TripCreatedEvent(metadata.trip.tripId));
        tripDao.tripUploaded(metadata.trip.tripId, SystemUtil.getDeviceId(context));
        updateNextUpdateTime(metadata.trip.tripId, Long.MAX_VALUE);
        clearTripRequests(metadata);
        EventReporter.reportEvent(new Callback.TripSavedEvent(metadata.trip.tripId));
        LMService.startComponent(context, PostUploadStatisticsService.class, false);
    }

    private void updateNextUpdateTime(String tripId, long updateTime) {
        tripDao.changeNextUpdateTimeStamp(tripId, updateTime);
    }

    /**
     * Removes all three failure keys this class uses for a trip: the bare trip id (finished-trip
     * create or stop-trip), continuous_<tripId> and onGoing_<tripId>.
     */
    final void clearTripRequests(TripAndMetadata metadata) {
        String tripId = metadata.trip.tripId;
        //this function also deletes stop-trip requests
        dataAccessObject.deleteFailedRequest(tripId);
        dataAccessObject.deleteFailedRequest("continuous_"+tripId);
        dataAccessObject.deleteFailedRequest("onGoing_"+tripId);
    }

    /**
     * Writes the request body to <tripId>.txt and the response, or "no message" when null, to
     * <tripId>_response.txt in the external directory. Each file is registered for upload as
     * diagnosticLogs, then a TripUploadClientError event naming both files and the status is
     * inserted. A write failure on one file does not stop the other file or the event. FileWriter
     * truncates, so a repeat failure replaces earlier files.
     */
    private void saveFailureDiagnostics(Trip trip, String json, int status, String response) {
        //Save to s3
        File dataFile = new File(SystemUtil.getExternalDir(context) + File.separator + trip.tripId + ".txt");
        try (FileWriter writer = new FileWriter(dataFile)) {
            writer.write(json);
            writer.flush();
            writer.close();

            LMFileInfo lmFileInfo = new LMFileInfo.Builder(context).setFile(dataFile, "text/plain", "diagnosticLogs").setUpload(true).build();
            lmFileDao.insertOrReplaceFileInfo(lmFileInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Save to s3
        File msgFile = new File(SystemUtil.getExternalDir(context) + File.separator + trip.tripId + "_response.txt");
        try (FileWriter writer = new FileWriter(msgFile)) {
            writer.write(response == null ? "no message" : response);
            writer.flush();
            writer.close();

            LMFileInfo lmFileInfo = new LMFileInfo.Builder(context).setFile(msgFile, "text/plain", "diagnosticLogs").setUpload(true).build();
            lmFileDao.insertOrReplaceFileInfo(lmFileInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }

        EventReporter.insertEvent(context, new Event.EventBuilder(context, "TripUploadClientError")
                .addAttribute("tripData", dataFile.getName())
                .addAttribute("networkResponseCode", status)
                .addAttribute("message", msgFile.getName()));
    }

    /**
     * Example: a.b.c with value 5 yields {"a":{"b":{"c":5}}}, and a.b.d then reuses the same a and
     * b objects. An intermediate key already holding a non-object value is replaced by a new
     * object, because getJSONObject throws and tmp stays null.
     */
    private static void putAttributes(TripAttribute[] attributes, JSONObject creationJson) throws JSONException {
        // dotted names are stored as nested objects
        for (TripAttribute attr : attributes) {
            if (attr.name.contains(".")) {
                String[] names = attr.name.split("\\.");
                JSONObject node = creationJson;
                for (int i = 0; i < names.length; i++) {
                    if (i == names.length - 1) {
                        putTypedAttribute(node, names[i], attr.value, attr.type);
                        break;
                    }
                    JSONObject tmp = null;
                    try {
                        tmp = node.getJSONObject(names[i]);
                    } catch (JSONException e) {
                    }
                    if (tmp == null) {
                        node.put(names[i], new JSONObject());
                        node = node.getJSONObject(names[i]);
                    } else {
                        node = tmp;
                    }
                }
            } else {
                putTypedAttribute(creationJson, attr.name, attr.value, attr.type);
            }
        }

        // A missing cameraSerialId is sent as the text null, not JSON null.
        if (!creationJson.has("cameraSerialId")) {
            creationJson.put("cameraSerialId", "null");
        }
    }

    private static JSONArray routeFilesToJson(List<RouteFileInfo> playableRouteFiles) {
        JSONArray routeFilesArray = new JSONArray();
        for (RouteFileInfo routeFile : playableRouteFiles) {
            routeFilesArray.put(routeFileToJson(routeFile));
        }
        return routeFilesArray;
    }

    /**
     * Every file is labelled pathInfo. A JSON error is caught and a possibly partial object is
     * returned.
     */
    private static JSONObject routeFileToJson(RouteFileInfo routeFile) {
        JSONObject routeFileJson = new JSONObject();
        try {
            routeFileJson.put("fileName", routeFile.name);
            routeFileJson.put("fileType", "pathInfo");
            routeFileJson.put("routeFileIndex", routeFile.index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return routeFileJson;
    }

    /**
     * Type 1 is int, 2 double, 3 list, 4 boolean, 5 JSON object, and anything else the raw string.
     * Type 3 expects bracketed text: "[a, b]" loses its first and last characters and is split on
     * comma-space into ["a","b"], with items kept as strings. Type 4 never fails, since any text
     * other than true becomes false. A number that does not parse is caught and the attribute left
     * out, but invalid JSON for type 5 throws to the caller.
     */
    private static void putTypedAttribute(JSONObject node, String name, String value, int valueType) throws JSONException {
        JSONArray array;
        try {
            switch (valueType) {
                case 1:
                    node.put(name, Integer.valueOf(value));
                    break;

                case 2:
                    node.put(name, Double.valueOf(value));
                    break;

                case 3:
                    String[] listVal = value.substring(1, value.length() - 1).split(", ");
                    array = new JSONArray();
                    for (String listItem : listVal) {
                        array.put(listItem);
                    }
                    node.put(name, array);
                    break;

                case 4:
                    node.put(name, Boolean.valueOf(value));
                    break;

                case 5:
                    node.put(name, new JSONObject(value));
                    break;

                default:
                    node.put(name, value);
                    break;

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void attachEvents(String tripId, Event[] events) {
        // A null array means there is nothing to mark. Each event is marked under the given trip
        // id.
        if (events == null) {
            return;
        }
        for (Event event : events) {
            dataAccessObject.markEventUploaded(tripId, event.eventId);
        }
    }

    private void updateRouteFiles(List<RouteFileInfo> routeFiles) {
        // Only the files captured when the payload was built are marked.
        routeFileDao.markAllUploaded(routeFiles);
    }

    @Override
    public void stopProcessing() {
        AppLogger.getInstance(context).logToFile(DataUploadService.class.getSimpleName(), "stopProcessing", "stopping the processing");
        if(!stopped) {
            stopped = true;

            if(processingListener != null){
                processingListener.processStopped(context, getServiceName());
            }
        }
    }

    @Override
    public int getID() {
        // Same number as the one passed to the logger field.
        return 872382;
    }

}
