package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.io.File;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  ConnectDeviceCam receives ADAS and LOCEE sign detections, decides
 *  whether an image should be captured for a sign and records the
 *  capture state of the image in the db.
 *
 * */
final class ConnectDeviceCam {

    // pointer to trip level Information
    private final TripDataRecorder tripDataRecorder;
    // When false, images whose capture state is subject to upload logic are marked for upload right away
    private final boolean uploadLogicEnabled;
    // Level of Capturing Violation Events.
    // Level 1: Captures crop images of non violations subject to upload logic.
    // Level 2: Captures full frame images of all signs.
    private final int debugMediaDataTransferLevel;

    // Whether LOCEE sign detections take part in deciding the capture state.
    private final boolean loceeEnabled;

    // Source of the ambient light condition recorded with each detection
    private final AmbientConditionSource ambientLightMonitor;
    private final LMFileDAO fileDao;

    private Connect speedSign;
    private Connect loceeSpeedSign;
    private Connect stopSign;
    private Connect loceeStopSign;
    private final Context context;

    /**
     * Detections are kept per sign, one ADAS and one LOCEE slot each for speed and STOP, and a
     * slot counts as pending while its isOk() is true.
     */
    ConnectDeviceCam(Context context, TripDataRecorder tripDataRecorder, AmbientConditionSource ambientLightMonitor) {
        this.context = context;
        this.tripDataRecorder = tripDataRecorder;
        this.ambientLightMonitor = ambientLightMonitor;
        this.uploadLogicEnabled = PrefsStore.getBoolean(context, "upload_logic_enabled");
        this.debugMediaDataTransferLevel = tripDataRecorder.getTripStartParameters().getDebugMediaDataTransfer();
        this.loceeEnabled = tripDataRecorder.getTripStartParameters().isEnableLOCEE();
        this.speedSign = new Connect();
        this.loceeSpeedSign = new Connect();
        this.stopSign = new Connect();
        this.loceeStopSign = new Connect();
        this.fileDao = AppDatabase.getLMFileDao(context);
    }

    /*
        Call back from Device Cam is being received when there is
        atleast one of the SPEED Sign Detected.
    */
    final boolean onSpeedSignDetected(String eventName, int speedSignValue, String routeName, byte[] payload, FrameInfo info, String aiEngineTimestamp, int[] positions, boolean isSignFacingUser) {
        // A detection without image data or frame info is not stored, and false tells the caller
        // nothing is pending for it.
        if (payload == null || info == null) {
            return false;
        } else {
            setCaptureInfo(speedSign, eventName, speedSignValue, routeName, payload, info, aiEngineTimestamp, positions, this.ambientLightMonitor.isAmbientConditionDark(), isSignFacingUser);
        }
        return true;
    }

    /**
     * LOCEE speed sign callback receives all LOCEE speed sign detections.
     */
    final boolean onLoceeSpeedSignDetected(String eventName, int speedSignValue, String routeName, byte[] payload, FrameInfo info, String aiEngineTimestamp, boolean isSignFacingUser) {
        if (payload == null || info == null) {
            return false;
        } else {
            // LOCEE detections carry no box positions, so a crop built from this slot gets null
            // positions.
            setCaptureInfo(loceeSpeedSign, eventName, speedSignValue, routeName, payload, info, aiEngineTimestamp, null, this.ambientLightMonitor.isAmbientConditionDark(), isSignFacingUser);
        }
        return true;
    }


    /*
        Call back from Device Cam is being received when there is
        atleast one of the STOP Sign Detected.
        The speed sign value is set to -1 for STOP Signs.
    */
    final boolean onStopSignDetected(String eventName, String routeName, byte[] payload, FrameInfo info, int[] positions, boolean isSignFacingUser) {
        if (payload == null || info == null) {
            return false;
        } else {
            // STOP detections have no AI engine timestamp, so an empty string is stored.
            setCaptureInfo(stopSign, eventName, -1, routeName, payload, info, "", positions, this.ambientLightMonitor.isAmbientConditionDark(), isSignFacingUser);
        }
        return true;
    }


    /* Stores the detection in the given sign unless one is already pending.
       Signs pending beyond their timeout are terminated first.
    */
    private synchronized void setCaptureInfo(Connect signInfo, String eventName, int speedSignValue, String routeName, byte[] payload, FrameInfo info, String aiEngineTimestamp, int[] positions, boolean isDarkFrame, boolean isSignFacingUser) {

        // Both sign pairs are checked on every detection, whichever sign arrived. A pair pending
        // longer than 11000 (speed) or 18000 (STOP), in the units of Utils.getCurrentTime, is
        // finalized as a non-violation. This is reentrant: finalizeCaptureState locks the same
        // instance.
        if ((isSignTimedOut(this.speedSign, this.loceeSpeedSign, 11000))) {
            AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "validatePreviousSignState", "Older Speed Sign NOT Terminated: " + " lastSpeedSignTime: " + this.speedSign.getTimestamp() + " lastLOCEESpeedSignTime: " + this.loceeSpeedSign.getTimestamp() + " lastSpeedSignState: " + this.speedSign.getStatus() + " lastLOCEESpeedSignState: " + this.loceeSpeedSign.getStatus());
            this.terminateSpeedSign(false);
        }

        if ((isSignTimedOut(this.stopSign, this.loceeStopSign, 18000L))) {
            AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "validatePreviousSignState", "Older STOP Sign NOT Terminated: " + " lastSTOPSignTime: " + this.stopSign.getTimestamp() + " lastLOCEESTOPSignTime: " + this.loceeStopSign.getTimestamp() + " lastSTOPSignTime: " + this.stopSign.getStatus() + " lastLOCEESTOPSignTime: " + this.loceeStopSign.getStatus());
            this.terminateStopSign(false);
        }

        // Keep the first detection while the sign is pending.
        if (!signInfo.isOk()) {
            // Later detections of the same sign are dropped until terminate resets the slot.
            signInfo.populate(routeName, payload, positions, info, aiEngineTimestamp, isDarkFrame, isSignFacingUser);
            signInfo.setDetectedSpeedSign(speedSignValue);
        }
        AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "setCaptureInfo", "Sign Detected: " + " eventName: " + eventName + " lastSpeedSignState: " + this.speedSign.getStatus() + " lastLOCEESpeedSignState: " + this.loceeSpeedSign.getStatus()
                + " lastSTOPSignState: " + this.stopSign.getStatus() + " Capture state of Sign: " + signInfo.isOk() + " lastLOCEESTOPSignState: " + this.loceeStopSign.getStatus()
        );
    }

    // Check whether previous sign required for image capturing has been in pending state beyond the timeout duration.
    private static boolean isSignTimedOut(Connect currentSign, Connect currentLoceeSign, long timeout) {
        //if either sign is in pending state
        if (currentSign.isOk() || currentLoceeSign.isOk()) {
            // Only a pending slot's age counts; an idle slot's old timestamp is ignored. With
            // timeout 11000, a slot stamped 1000 times out at 12001 but not at 12000, because the
            // check is strictly greater.
            long currentTime = SystemUtil.getAdjustedTime();
            long currentSignTimeTaken = currentTime -  currentSign.getTimestamp();
            long currentLoceeSignTimeTaken = currentTime - currentLoceeSign.getTimestamp();
            // return true if duration for at least one of the signs exceeds the timeout
            return (currentSign.isOk() && currentSignTimeTaken > timeout)
                    || (currentLoceeSign.isOk() && currentLoceeSignTimeTaken > timeout);
        } else {
            return false;
        }
    }

    /*   Terminates the pending STOP Sign and captures its image
     *   according to the final capture state.
     */
    final String terminateStopSign(boolean isRedLightSolidOrBlinking) {
        AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "captureImageForDetectedSTOPSign", "Terminal State for STOP Sign: " + " isViolation: " + isRedLightSolidOrBlinking);
        return finalizeCaptureState(isRedLightSolidOrBlinking, this.stopSign, this.loceeStopSign);
    }

    /*   Terminates the pending Speed Sign and captures its image
     *   according to the final capture state.
     */
    final String terminateSpeedSign(boolean isSpeedViolation) {
        AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "captureImageForDetectedSpeedSign", "Terminal State for Speed Sign: " + " isViolation: " + isSpeedViolation);
        return finalizeCaptureState(isSpeedViolation, this.speedSign, this.loceeSpeedSign);
    }

    // Decides the final capture state of a pending ADAS/LOCEE sign pair,
    // creates the image, records its capture state in the db and resets both signs.
    private synchronized String finalizeCaptureState(boolean isViolation, Connect captureSign, Connect loceeCaptureSign) {

        // Returned unchanged when neither slot is pending.
        String finalCaptureState = "UNINITIALIZED";

        if (captureSign.isOk() || loceeCaptureSign.isOk()) {

            // Input Parameters;
            boolean wasADASSignDetected = captureSign.isOk();
            boolean wasLOCEESignDetected = loceeCaptureSign.isOk();
            // The pair counts as dark unless at least one slot holding a payload reports not
            // uploadable. With no payloads at all it counts as dark.
            boolean isDarkFrame = !(loceeCaptureSign.getPayload() != null && !loceeCaptureSign.isUploadable()
                    || captureSign.getPayload() != null && !captureSign.isUploadable());
            int ADASSignValue = captureSign.getDetectedSpeedSign();
            int LOCEESignValue = loceeCaptureSign.getDetectedSpeedSign();

            // Only the ADAS slot's flag gates violation media; the LOCEE slot's flag is never
            // read.
            boolean isViolationMediaEnabled = captureSign.isEnabled();


            // loceeImageCapture Flag values
            // action CreateFullImage = 0
            // action CreateCropImage = 1
            // action NoImageCapture = 2
            int loceeImageCapture;
            // A full image is taken when LOCEE alone saw a sign in a frame that is not dark, or
            // when both saw it with different values, e.g. ADAS 55 against LOCEE 65. A crop is
            // taken when ADAS alone saw it. Anything else, agreeing values or a dark LOCEE-only
            // frame, falls to the upload-logic branch.
            if (this.loceeEnabled) {
                boolean onlyADASSignDetected = wasADASSignDetected && !wasLOCEESignDetected;
                if (!wasADASSignDetected && wasLOCEESignDetected && !isDarkFrame
                        || wasADASSignDetected && wasLOCEESignDetected && ADASSignValue != LOCEESignValue) {
                    loceeImageCapture = 0;
                } else if (onlyADASSignDetected) {
                    loceeImageCapture = 1;
                } else {
                    loceeImageCapture = 2;
                }
            } else {
                loceeImageCapture = 2;
            }

            if (loceeImageCapture == 0) {
                // Scenario where SDK context should only capture Full Image.
                finalCaptureState = "FULL_IMAGE_CAPTURE";
            } else if (loceeImageCapture == 1) {
                // Scenario where SDK context should only capture Crop Image.
                finalCaptureState = "CROP_IMAGE_CAPTURE";
                // Updating Capture State based on Violation level.
                finalCaptureState = isViolationMediaEnabled && (isViolation || this.debugMediaDataTransferLevel == 2) ? "FULL_IMAGE_CAPTURE" : finalCaptureState;
            } else {
                // Scenario where SDK context should only capture Client subject to upload logic
                finalCaptureState = "NO_IMAGE_CAPTURE";
                // With violation media disabled the state stays NO_IMAGE_CAPTURE at every debug
                // level.
                if (isViolationMediaEnabled) {
                    if (isViolation || this.debugMediaDataTransferLevel == 2) {
                        // Capture all violations Full Frame
                        finalCaptureState = "CAPTURE_FULL_SUBJECT_TO_UPLOAD_LOGIC";
                    } else if (this.debugMediaDataTransferLevel == 1) {
                        // Capture all non violations Crop.
                        finalCaptureState = "CAPTURE_CROP_SUBJECT_TO_UPLOAD_LOGIC";
                    }
                }
            }
            AppLogger.getInstance(context).logToFile("DelayedImageCaptureExecutor", "getFinalCaptureState",
                    "Finding the Capture State: " + " finalCaptureState: " + finalCaptureState + " wasADASSignDetected: " + wasADASSignDetected + " wasLOCEESignDetected: " + wasLOCEESignDetected + " isDarkFrame: " + isDarkFrame +
                            " ADASSignValue: " + ADASSignValue + " LOCEESignValue: " + LOCEESignValue + " isViolationMediaEnabled: " + isViolationMediaEnabled + " isViolation: " + isViolation + " debugMediaDataTransferLevel: " + SystemUtil.transferLevelName(this.debugMediaDataTransferLevel) + " loceeImageCapture: " + loceeImageCapture);


            // The ADAS sign takes precedence when it is pending.
            Connect activeSignInfo = captureSign.isOk() ? captureSign : loceeCaptureSign;

            // The image is built from one slot only; the other slot's payload is discarded.
            String routeName = activeSignInfo.getRouteName();
            byte[] payload = activeSignInfo.getPayload();
            FrameInfo frameInfo = activeSignInfo.getFrameInfo();
            String aiEngineTimestamp = activeSignInfo.getLabel();
            int[] positions = activeSignInfo.getIndices();
            File captureFile = null;

            // If route, payload or frame info is missing, no file is made, but the computed state
            // is still returned.
            if (routeName != null && payload != null && frameInfo != null) {
                // These string checks and the ones in addCaptureStateInDb must list every state
                // that produces an image.
                if (Objects.equals(finalCaptureState, "FULL_IMAGE_CAPTURE") || Objects.equals(finalCaptureState, "CAPTURE_FULL_SUBJECT_TO_UPLOAD_LOGIC")) {
                    captureFile = this.tripDataRecorder.getImageCreator().createFullImage(routeName, payload, frameInfo, aiEngineTimestamp);
                } else if (Objects.equals(finalCaptureState, "CROP_IMAGE_CAPTURE") || Objects.equals(finalCaptureState, "CAPTURE_CROP_SUBJECT_TO_UPLOAD_LOGIC")) {
                    captureFile = this.tripDataRecorder.getImageCreator().createCropImage(routeName, payload, frameInfo, positions);
                }
            }

            // Record the created image and its capture state in the db.
            if (captureFile != null && !Objects.equals(finalCaptureState, "NO_IMAGE_CAPTURE")) {

                // Both direct states are always marked for upload. The subject-to-upload states
                // are marked only when upload logic is off.
                boolean isNeedingAggressiveUpload = Objects.equals(finalCaptureState, "FULL_IMAGE_CAPTURE") || Objects.equals(finalCaptureState, "CROP_IMAGE_CAPTURE");
                // If the upload logic is not enabled, mark immediately for upload without any check.

                if ((Objects.equals(finalCaptureState, "CAPTURE_FULL_SUBJECT_TO_UPLOAD_LOGIC") || Objects.equals(finalCaptureState, "CAPTURE_CROP_SUBJECT_TO_UPLOAD_LOGIC")) && !this.uploadLogicEnabled || isNeedingAggressiveUpload) {
                    this.fileDao.markForUpload(captureFile.getName());
                }
                // The file row is read after markForUpload so the metadata update works on the
                // current row.
                LMFileInfo fileInfo = this.fileDao.getFileByName(captureFile.getName());
                addCaptureStateInDb(fileInfo, finalCaptureState);
                // This runs before the unready sweep below, which skips ready files, so the
                // capture state written here is not replaced with NONE.
                this.fileDao.markReadyWithPath(captureFile.getName(), captureFile.getAbsolutePath());
            }


            // Mark the files of both signs which are not ready yet as NO_IMAGE_CAPTURE.
            markUnreadyImageAsNoCapture(captureSign);
            // Both slots are swept, including the one whose payload was not used.
            markUnreadyImageAsNoCapture(loceeCaptureSign);

            // Slots are reset only after their route names have been read for the sweep. Once
            // reset, the next detection is stored.
            captureSign.reset();
            loceeCaptureSign.reset();

            // Empty strings are used only in the log line.
            String fileName = captureFile != null ? captureFile.getName() : "";
            String absolutePath = captureFile != null ? captureFile.getAbsolutePath() : "";

            AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "captureImageForDetectedSign", "Terminal State for Sign: " + " finalCaptureState: " + finalCaptureState + " fileName: " + fileName + " absolutePath: " + absolutePath
            );

            return finalCaptureState;
        } else {
            // Nothing to Capture
            AppLogger.getInstance(context).logToFile("DelayedImageCaptureExecutor", "captureImageForDetectedSign", "Called with no Signs in Pending state");
            return finalCaptureState;
        }
    }

    // Marks the file entry of the sign as "No Image Capture" if it is not ready yet.
    private void markUnreadyImageAsNoCapture(Connect captureSign) {
        // For a slot with no route name, this looks up "null.jpg".
        String fileName = captureSign.getRouteName() + ".jpg";
        LMFileInfo fileInfo = this.fileDao.getFileByName(fileName);
        if (fileInfo != null && !fileInfo.ready) {
            addCaptureStateInDb(fileInfo, "NO_IMAGE_CAPTURE");
        }
    }

    // FinalCaptureState to be added in the db in metadata column of lmFileInfo;
    private void addCaptureStateInDb(LMFileInfo fileInfo, String finalCaptureState) {
        if (fileInfo != null) {
            try {
                // Existing metadata keys are kept; only imageCaptureState is set. Malformed JSON
                // is logged and the row is left unchanged.
                JSONObject metadata = new JSONObject(fileInfo.metadata);

                if (Objects.equals(finalCaptureState, "CROP_IMAGE_CAPTURE") || Objects.equals(finalCaptureState, "CAPTURE_CROP_SUBJECT_TO_UPLOAD_LOGIC")) {
                    metadata.put("imageCaptureState", "CROP");
                } else if (Objects.equals(finalCaptureState, "FULL_IMAGE_CAPTURE") || Objects.equals(finalCaptureState, "CAPTURE_FULL_SUBJECT_TO_UPLOAD_LOGIC")) {
                    metadata.put("imageCaptureState", "FULL");
                } else {
                    // Any other state, including UNINITIALIZED and NO_IMAGE_CAPTURE, is stored as
                    // NONE.
                    metadata.put("imageCaptureState", "NONE");
                }
                fileDao.updateMetadata(fileInfo.id, metadata.toString());
            } catch (JSONException e) {
                AppLogger.getInstance(context).logSilent("DelayedImageCaptureExecutor", "addCaptureStateInDB: Failed to add capture state for " + fileInfo.fileName + ":" + e.getMessage());
            }
        }
    }

    // Terminate all the pending signs after trip is ended.
    final synchronized void terminatePendingSigns() {
        AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "close", "Trip Ended: " + " lastSpeedSignState: " + this.speedSign.getStatus() + " lastLOCEESpeedSignState: " + this.loceeSpeedSign.getStatus() + " lastSTOPSignState: " + this.stopSign.getStatus() + " lastLOCEESTOPSignState: " + this.loceeStopSign.getStatus()
        );
        if (this.speedSign.isOk() || this.loceeSpeedSign.isOk()) {
            AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "close", "Speed Sign NOT Terminated: " + " lastSpeedSignTime: " + this.speedSign.getTimestamp() + " lastLOCEESpeedSignTime: " + this.loceeSpeedSign.getTimestamp()
            );
            this.terminateSpeedSign(false);
        }
        if (this.stopSign.isOk() || this.loceeStopSign.isOk()) {
            AppLogger.getInstance(this.context).logToFile("DelayedImageCaptureExecutor", "close", "STOP Sign NOT Terminated: " + " lastSTOPSignTime: " + this.stopSign.getTimestamp() + " lastLOCEESTOPSignTime: " + this.loceeStopSign.getTimestamp()
            );
            this.terminateStopSign(false);
        }
    }

    /**
     * Request carrying the phone clock, time zone, SDK and API versions; device name and OS may be
     * absent.
     */
    static class Request extends BaseRequest {
        long currentTimeMillis;
        String timeZone;
        String sdkVersion;
        int apiVersion;
        @Nullable
        String deviceName;
        @Nullable
        String deviceOS;

        /**
         * The no-argument constructor lets Jackson build the object before setting fields.
         */
        @JsonCreator
        Request() {
        }

        public Request(long currentTimeMillis, String timeZone, String sdkVersion, int apiVersion, @Nullable String deviceName, @Nullable String deviceOS) {
            this.currentTimeMillis = currentTimeMillis;
            this.timeZone = timeZone;
            this.sdkVersion = sdkVersion;
            this.apiVersion = apiVersion;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }
    }

    static class Response {
        String id;
        int apiVersion;
        String wifiName;
        long currentTimeMillis;
        String sdkVersion;
        @Nullable
        String deviceName;
        @Nullable
        String deviceOS;

        /**
         * Private, yet still usable by Jackson through its annotation.
         */
        @JsonCreator
        private Response() {
        }

        public Response(String id, int apiVersion, String wifiName, long currentTimeMillis, String sdkVersion, @Nullable String deviceName, String deviceOS) {
            this.id = id;
            this.apiVersion = apiVersion;
            this.wifiName = wifiName;
            this.currentTimeMillis = currentTimeMillis;
            this.sdkVersion = sdkVersion;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
        }
    }
}
