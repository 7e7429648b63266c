/*
 * Turns push broadcasts into DVR work. onReceive checks the intent and extras and posts one
 * handler to AdasEngine for each message. The upload handlers require a notificationId, build a
 * DVRRequest through a parse method that returns null on any invalid field or exception, and store
 * it with DataAccessObject. Trip requests then either get event video and file rows and a wake-up
 * of the generation service, or a local notify broadcast. Database, local-file and driver-reset
 * requests are passed straight to their own services.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.Objects;
import java.util.TimeZone;

/**
 * Receives push and does actions accordingly. The "class" extra of the push message selects the
 * handler: "uploadRequest", "imageUploadRequest" or "driverState".
 *
 * Upload requests are written to the database. For trips recorded on this device the event video
 * and file records are created as well, otherwise a dvr notify broadcast is sent.
 */
public class PushReceiver extends BroadcastReceiver {
    /**
     * Handlers run through AdasEngine.post instead of inside onReceive. They capture the
     * application context because the receiver's context is only valid during this call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // get app context
        Context appContext = context.getApplicationContext();

        // A null intent or a null extras bundle ends the call quietly: nothing is logged and no
        // handler is posted.
        if (intent == null) {
            // no intent
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            // no extras
            return;
        }

        new StringBuilder("PushReceiver : onReceive: ").append(extras.toString());
        if (Objects.equals(extras.getString("class"), "uploadRequest")) {
            // The lambdas capture the same Bundle, so the handler reads the extras later on the
            // AdasEngine side, not during onReceive.
            AdasEngine.post(() -> handleUploadRequest(extras, appContext));
        } else if (Objects.equals(extras.getString("class"), "imageUploadRequest")) {
            AdasEngine.post(() -> handleImageUploadRequest(extras, appContext));
        } else if (Objects.equals(extras.getString("class"), "driverState")) {
            AdasEngine.post(() -> handleDriverState(extras, appContext));
        } else {
            // A missing "class" extra also lands here, because Objects.equals(null, "...") is
            // false for all three names.
            AppLogger.getInstance(appContext).logWarningToFile("PushReceiver", "onReceive", "Unknown push request");
        }
    }

    /**
     * parses image upload request
     * @return null if request is not valid
     */
    private static DVRRequest parseImageRequest(Context context, Bundle extras) {
        // Any exception raised while reading the extras or building the name is caught below, so a
        // bad image request yields null instead of an exception to the handler.
        try {
            DVRRequest request = new DVRRequest();

            // read notificationId
            request.notificationId = extras.getString("notificationId");

            // Missing values fall back to 640x360 and quality 10. The quality is stored in the
            // videoQuality field, and no bitrate or timeZoneOffset is set for images.
            String imageResolution = extras.getString("imageResolution", "640x360");
            int imageQuality = extras.getInt("imageQuality",10);
            request.extraInscription = extras.getString("extraInscription", "");
            // Only the exact string "metric" maps to 0; "imperial", any other spelling or an
            // unexpected value maps to 1.
            request.metrics = extras.getString("unitSystem", "metric").equals("metric") ? 0 : 1;
            request.timeZoneID = TimeZone.getDefault().getID();
            request.resolutionId = CaptureUtils.parseResolution(imageResolution);
            request.videoQuality = imageQuality;

            request.videoType = extras.getString("imageType", "sideBySide");
            request.pictureInPictureType = extras.getString("imageTypeMainFrame", "road");


            String generationTime = TimeFormats.nowCompact();
            // Builds a name from notificationId, the compact current time, resolution, quality,
            // inscription and adjusted time, for example
            // imageRequest_n7_<now>_640x360_10__<adjustedTime>.jpg when there is no inscription.
            // fileNamePart turns slashes into underscores, so no value can add a directory level.
            String fileName = "imageRequest" + "_" + fileNamePart(request.notificationId) + "_" +  generationTime + "_"
                    + fileNamePart(extras.getString("imageResolution", "640x360")) + "_" + extras.getInt("imageQuality", 10)
                    + "_" + fileNamePart(request.extraInscription) + "_" + SystemUtil.getAdjustedTime();
            request.fileName = fileName + ".jpg";
            request.requestType = "image";
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseImageRequest", "Invalid imageUploadRequest: error while parsing:" + e.getMessage());
            return null;
        }
    }

    /**
     * parses upload request of type "tripVideo", either as normal or as time lapse video
     * @return null if request is not valid
     */
    @Nullable
    private static DVRRequest parseTripVideoRequest(Context context, Bundle extras) {
        // Returns null when tripId is empty or when any step below throws; each path also writes a
        // warning to the log file.
        try {
            DVRRequest request = new DVRRequest();

            // read notificationId
            request.notificationId = extras.getString("notificationId");

            String trip_id = extras.getString("tripId");
            request.tripId = trip_id;
            request.isTimelapse = extras.getBoolean("enableTimelapse", false);
            // notificationId, tripId and isTimelapse are already set on the request at this point,
            // but it is thrown away when the trip id is missing.
            if (SystemUtil.isNullOrEmpty(trip_id)) {
                //invalid trip_id
                AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseTripVideoRequest", "EventVideo Upload request:" + request.notificationId + " invalid tripId");
                return null;
            }
            request.startTime = TimeFormats.parseIsoTime(extras.getString("startTimeUTC"));
            request.endTime = TimeFormats.parseIsoTime(extras.getString("endTimeUTC"));

            // Fills the shared video settings after the times are read, so a request without a
            // trip id never reaches them.
            applyCommonRequestFields(request, extras);
            String generationTime = TimeFormats.nowCompact();

            String fileName;
            String accFileName;
            if (request.isTimelapse) {
                int timelapseCaptureIntervalSec = extras.getInt("timelapseCaptureInterval", 5);
                // A display interval sent as an int cannot be read by getDouble, which then
                // returns the -1.0 default, and the int is read instead. If the key is absent,
                // that second read gives -2, which the clamp below turns into 0.5.
                double timelapseDisplayIntervalSec = extras.getDouble("timelapseDisplayInterval", -1.0);

                // handle older format with integer parameter
                if (timelapseDisplayIntervalSec == -1.0) {
                    timelapseDisplayIntervalSec = extras.getInt("timelapseDisplayInterval", -2);
                }

                // A capture interval of zero or less is replaced with 5 seconds.
                if (timelapseCaptureIntervalSec <= 0) {
                    timelapseCaptureIntervalSec = 5;
                }

                // Clamps the display interval to the range 0.5 to 10 seconds: 0 or -2 becomes 0.5
                // and 12.0 becomes 10.0.
                if (timelapseDisplayIntervalSec <= 0.0) {
                    timelapseDisplayIntervalSec = 0.5;
                } else if (timelapseDisplayIntervalSec > 10.0) {
                    timelapseDisplayIntervalSec = 10.0;
                }

                request.timelapseCaptureInterval = timelapseCaptureIntervalSec;
                request.timelapseDisplayInterval = timelapseDisplayIntervalSec;

                // The display interval enters the name in hundredths, truncated to an int: 1.5
                // seconds gives 150, and the clamped 10.0 gives 1000.
                fileName = "timeLapseRequest" + "_" + fileNamePart(request.notificationId) + "_" +  generationTime + "_"
                        + fileNamePart(extras.getString("videoResolution", "640x360")) + "_" + extras.getInt("videoQuality", 10)
                        + "_" + fileNamePart(request.extraInscription) + "_" + timelapseCaptureIntervalSec + "_" +  (int)(timelapseDisplayIntervalSec*100) + "_" + SystemUtil.getAdjustedTime();
                fileName = fileName + ".mp4";
                // Strips the four-character ".mp4" suffix and wraps the rest:
                // timeLapseRequest_x.mp4 becomes eventAcc_timeLapseRequest_x_v5.bin.
                accFileName = "eventAcc" + "_" + fileName.substring(0, fileName.length() - 4) + "_v5.bin";
            } else {
                fileName = "dvrRequest" + "_" + fileNamePart(request.notificationId) + "_" +  generationTime + "_"
                        + fileNamePart(extras.getString("videoResolution", "640x360")) + "_" + extras.getInt("videoQuality", 10)
                        + "_" + fileNamePart(request.extraInscription) + "_" + SystemUtil.getAdjustedTime();
                fileName = fileName + ".mp4";
                accFileName = "eventAcc" + "_" + fileName.substring(0, fileName.length() - 4) + "_v5.bin";
            }
            request.fileName = fileName;
            request.accFileName = accFileName;
            request.requestType = "video";
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseTripVideoRequest", "Invalid TripVideoRequest: error while parsing:" + e.getMessage());
            return null;
        }
    }

    /**
     * parses upload request of type "eventVideo"
     * @return null if request is not valid
     */
    @Nullable
    private static DVRRequest parseEventVideoRequest(Context context, Bundle extras) {
        try {
            DVRRequest request = new DVRRequest();

            // read notificationId
            request.notificationId = extras.getString("notificationId");

            String trip_id = extras.getString("tripId");
            request.tripId = trip_id;
            if (SystemUtil.isNullOrEmpty(trip_id)) {
                //invalid trip_id
                AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseEventVideoRequest", "EventVideo Upload request:" + request.notificationId + " invalid tripId");
                return null;
            }

            // Video settings are filled before eventIndex is checked, but the request is discarded
            // when the index is missing.
            applyCommonRequestFields(request, extras);

            // -1 marks a missing index, so an explicit eventIndex of -1 is also rejected.
            int eventIndex = extras.getInt("eventIndex", -1);
            if (eventIndex == -1) {
                //invalid event_index
                AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseEventVideoRequest", "EventVideo Upload request:" + request.notificationId + " invalid eventIndex");
                return null;
            }
            String generationTime = TimeFormats.nowCompact();
            // Unlike the trip name, this one carries eventIndex right after notificationId. No
            // start or end time is read here; handleUploadRequest takes those from the stored
            // event video row.
            String fileName = "edvrRequest" + "_" + fileNamePart(request.notificationId) + "_" + eventIndex + "_" +  generationTime + "_"
                    + fileNamePart(extras.getString("videoResolution", "640x360")) + "_" + extras.getInt("videoQuality", 10)
                    + "_" + fileNamePart(request.extraInscription) + "_" + SystemUtil.getAdjustedTime();
            fileName = fileName + ".mp4";
            String accFileName = "eventAcc" + "_" + fileName.substring(0, fileName.length() - 4) + "_v5.bin";

            request.eventIndex = eventIndex;
            request.fileName = fileName;
            request.accFileName = accFileName;
            request.requestType = "video";
            return request;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance(context).logWarningToFile("PushReceiver", "parseEventVideoRequest", "Invalid EventVideoUplaodRequest: error while parsing:" + e.getMessage());
            return null;
        }
    }

    /**
     * String.valueOf turns null into "null", so a missing notificationId or inscription still
     * gives a name part: "a/b\c" becomes "a_b_c", and null becomes "null".
     */
    private static String fileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * Shared by both video parsers. Defaults are 640x360, quality 10, metric units, side-by-side
     * layout and a road main frame.
     */
    private static void applyCommonRequestFields(DVRRequest request, Bundle extras) {
        String videoResolution = extras.getString("videoResolution", "640x360");
        int videoQuality = extras.getInt("videoQuality",10);
        request.extraInscription = extras.getString("extraInscription", "");
        request.metrics = extras.getString("unitSystem", "metric").equals("metric") ? 0 : 1;
        request.timeZoneID = TimeZone.getDefault().getID();
        // The push offset defaults to the device zone's offset at the adjusted time, in
        // milliseconds, and is passed through millisToMinutes either way, so a pushed value is
        // read as milliseconds too.
        request.timeZoneOffset = TimeFormats.millisToMinutes(extras.getInt("timeZoneOffset",TimeZone.getDefault().getOffset(SystemUtil.getAdjustedTime())));
        request.resolutionId = CaptureUtils.parseResolution(videoResolution);
        // The bitrate comes from the parsed resolution together with the quality, so resolutionId
        // must be set first.
        request.bitrate = SystemUtil.computeBitrate(request.resolutionId, videoQuality);
        request.videoQuality = videoQuality;
        request.videoType = extras.getString("dvrVideoType", "sideBySide");
        request.pictureInPictureType = extras.getString("dvrVideoTypeMainFrame", "road");
    }

    /**
     * Only the "resetDriver" object is handled; any other value of "object" is ignored without a
     * log line.
     */
    private void handleDriverState(Bundle extras, Context appContext) {
        if (Objects.equals(extras.getString("object"), "resetDriver")) {
            String notificationId = extras.getString("notificationId");
            if (notificationId == null) {
                AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleDriverState", "Invalid Request, no notificationId");
                return;
            }
            AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleDriverState",  "Received Push notification:" + notificationId);
            // matchDriverId may be absent, and a null id is passed on to resetDriverDetails
            // unchanged.
            String driverId = extras.getString("matchDriverId");
            DriverDetailsUpdater.resetDriverDetails(appContext, new RequestState(driverId, notificationId));
        }
    }

    /**
     * Unlike trip requests, an image request is broadcast right after it is stored, with no check
     * of which device recorded the trip.
     */
    private void handleImageUploadRequest(Bundle bundle, Context appContext) {
        // get dao
        DataAccessObject dao = AppDatabase.getDataAccessObject(appContext);

        // check type of record. should be eventImage
        String object = bundle.getString("object");
        // Any object other than "eventImage", including a missing one, is only logged as an
        // unknown request.
        if (Objects.equals(object, "eventImage")) {
            // check for notificationId
            String notificationId = bundle.getString("notificationId");
            if (notificationId == null) {
                AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleImageUploadRequest", "Invalid uploadRequest, no notificationId");
                return;
            }
            AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleImageUploadRequest", "Received Push notification:" + notificationId);

            // parse upload request, exit if invalid
            final DVRRequest request = parseImageRequest(appContext, bundle);
            if (request == null) {
                AppLogger.getInstance(appContext).logWarningToFile("PushReceiver", "handleImageUploadRequest", "Not processing upload request:" + notificationId);
                return;
            }

            // set metadata
            request.metaData = "";

            // write upload request
            dao.insertDvrRequest(request);
            AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleImageUploadRequest", "UploadRequest noted:" + request);

            // Only the file name goes into the broadcast; the full request is already in the
            // database by then.
            AdasEngine.broadcastDvrRequest(appContext, request.fileName);
        } else {
            // unknown upload request
            AppLogger.getInstance(appContext).logWarningToFile("PushReceiver", "handleImageUploadRequest", "Unknown uploadRequest:" + object);
        }
    }

    /**
     * Dispatches on "object": the two video kinds build and store a DVRRequest, while "database"
     * and "localFile" hand the whole bundle to their upload services.
     */
    private void handleUploadRequest(Bundle bundle, Context appContext) {
        // get dao
        DataAccessObject dao = AppDatabase.getDataAccessObject(appContext);

        // check type of record. should be tripvideo or eventvideo
        String object = bundle.getString("object");
        if (Objects.equals(object, "tripVideo") || Objects.equals(object, "eventVideo")) {

            // check for notificationId
            String notificationId = bundle.getString("notificationId");
            if (notificationId == null) {
                AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleUploadRequest", "Invalid uploadRequest, no notificationId");
                return;
            }
            AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleUploadRequest", "Received Push notification:" + notificationId);

            // parse upload request, exit if invalid
            final DVRRequest request;
            // Only the exact "eventVideo" value uses the event parser; this branch is reached only
            // with "tripVideo" or "eventVideo", so the else is always the trip parser.
            if (Objects.equals(object, "eventVideo")) {
                request = parseEventVideoRequest(appContext, bundle);
            } else {
                request = parseTripVideoRequest(appContext, bundle);
            }

            if (request == null) {
                AppLogger.getInstance(appContext).logWarningToFile("PushReceiver", "handleUploadRequest", "Not processing upload request:" + notificationId);
                return;
            }

            // set metadata
            request.metaData = "";

            // write upload request
            dao.insertDvrRequest(request);
            AppLogger.getInstance(appContext).logDebug("PushReceiver", "handleUploadRequest", "UploadRequest noted:" + request + "");

            // check whether the trip was recorded on this device
            boolean onSameDevice = false;
            // The trip counts as recorded here only when it exists, has a deviceId and that id
            // equals this device's id; a missing trip or id gives the notify broadcast instead.
            Trip trip = AppDatabase.getTripDao(appContext).getTrip(request.tripId);

            if (trip!= null && trip.deviceId != null) {
                onSameDevice = trip.deviceId.equals(SystemUtil.getDeviceId(appContext));
            }

            if (onSameDevice) {
                AdasEngine.broadcastDvrRequest(appContext, request.fileName);
                // have to update the tables then
                LMFileDAO fileDao = AppDatabase.getLMFileDao(appContext);
                DataAccessObject dao2 = AppDatabase.getDataAccessObject(appContext);
                // Trip requests keep the times parsed from the push. When eventIndex is set, which
                // here only parseEventVideoRequest does, the times are replaced below.
                long eventStartTimeStamp = request.startTime;
                long eventEndTimeStamp = request.endTime;
                if (request.eventIndex != null) {
                    EventVideo eventVideoDB = dao2.getEventVideoByIndex(request.tripId, request.eventIndex);
                    if (eventVideoDB == null) {
                        AppLogger.getInstance(appContext).logWarningToFile("DVRRequestToEventVideoAndFile", "parseEventVideoRequest",
                                "EventVideo Upload request:" + request.notificationId + " data event data unavailable");
                    }

                    // A missing event video row is logged and gives times of 0 and 0, and the row
                    // is still created.
                    eventStartTimeStamp = eventVideoDB != null ? eventVideoDB.startTime : 0;
                    eventEndTimeStamp = eventVideoDB != null ? eventVideoDB.endTime : 0;
                }

                // 1 is the category for normal requests and 3 for time-lapse ones; the same value
                // goes into the event video and both file records.
                int mediaCategory = 1;
                if (request.isTimelapse) {
                    mediaCategory = 3;
                }

                EventVideo eventVideo = new EventVideo(
                        request.tripId, request.fileName, request.accFileName, null,
                        eventStartTimeStamp,eventEndTimeStamp,
                        request.resolutionId, request.bitrate, request.extraInscription,
                        request.metrics, request.timeZoneOffset, false, 0L, mediaCategory, -100, SystemUtil.nextUniqueId(),
                        request.metaData, request.timeZoneID, request.timelapseCaptureInterval, request.timelapseDisplayInterval,
                        request.videoType, request.pictureInPictureType);

                // The event video row is inserted before the file records, and the generation
                // service is notified only after all of them exist.
                dao2.insertEventVideo(eventVideo);

                // Without a stored trip, no file records are written, but the event video row
                // stays and the service is still notified.
                Trip recordedTrip = AppDatabase.getTripDao(appContext).getTrip(request.tripId);
                if (recordedTrip != null) {
                    {
                        // Registers the mp4 as a file for upload, with direct upload only;
                        // insertOrReplace means a second record with the same key overwrites the
                        // first.
                        LMFileInfo lmFileInfo = new LMFileInfo.Builder(appContext).setFile(request.fileName, "video/mp4", "violationMedia").setTrip(recordedTrip, /*tags*/null, /*attivityTypes*/null).setMediaCategory(mediaCategory).setUpload(true).setAllowOnlyDirectUpload(true).build();
                        fileDao.insertOrReplaceFileInfo(lmFileInfo);
                    }

                    int accBinFileVersion = 4;
                    // acc binary version 5 when the recorded files of the trip carry a version
                    if (AppDatabase.getRecordedFileAccessObject(appContext).getVersion(eventVideo.tripId) > 0) {
                        accBinFileVersion = 5;
                    }

                    {
                        // The acc binary file gets the same trip and category, plus its format
                        // version as metadata.
                        LMFileInfo lmFileInfo = new LMFileInfo.Builder(appContext).setTrip(recordedTrip, /*tags*/null, /*attivityTypes*/null).setFile(request.accFileName, "dalladex/acc", "eventBinFiles").setMediaCategory(mediaCategory).addMetadata("accBinFileVersion", String.valueOf(accBinFileVersion)).setUpload(true).setAllowOnlyDirectUpload(true).build();
                        fileDao.insertOrReplaceFileInfo(lmFileInfo);
                    }
                }

                // trigger eventVideo generation service
                EventVideoGenerationService.notifyCurrentInstance(appContext);
            } else {
                // Trips from other devices, or unknown trips, get only this synchronous local
                // broadcast; the request row stored above remains.
                LMLocalBroadcast.getInstance(appContext).sendBroadcastSync(new Intent("action_smartcam_dvr_notify"));
            }

        } else if (Objects.equals(object, "database")) {

            // database upload request
            AppLogger.logInfoLine("database upload request received ");
            UploadDBService.startUpload(appContext, bundle);
        } else if (Objects.equals(object, "localFile")) {

            // local file upload request
            AppLogger.logInfoLine("file upload request received ");
            FileUploadOnDemandService.startUploadService(appContext, bundle);
        } else {
            // Any other object value, including a missing one, is only logged.
            AppLogger.getInstance(appContext).logWarningToFile("PushReceiver", "handleUploadRequest", "Unknown uploadRequest:" + object);
        }
    }


}
