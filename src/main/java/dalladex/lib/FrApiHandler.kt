/*
 * Runs face recognition and driver verification for a captured image on background coroutines,
 * turning callback-based network helpers into suspend calls. Each public entry point holds one
 * shared mutex while it gets a signed upload link, uploads the image, then posts a JSON request to
 * the recognition API. The response decides the outcome: recognition always writes a
 * Face-Recognition event carrying result, pose and timing attributes, while verification writes a
 * Driver-Change event only when the person is not verified. Every recorded event gets the image's
 * file record saved to the local DB, marked uploaded or not, and attached to the trip event. The
 * last upload duration is kept in a field that the upload step writes and the event builders read.
 */
package dalladex.lib

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Sends face recognition and driver verification requests for captured driver images.
 *
 *      recognize:
 *      Upload (Image) capture file to S3 -> frTestSample, call "recognize" API with the capture
 *      file and create a "Face-Recognition" event with the recognition details and an
 *      LMFileInfo with the image file.
 *
 *      verify:
 *      Upload (Image) capture file to S3, call "verify" API with the claimed personId and
 *      create a "Driver-Change" event with an LMFileInfo with the image file when the person
 *      is not verified.
 */
class FrApiHandler (private val context: Context,
                    private val tripDataRecorder: TripDataRecorder) : CoroutineScope {

    private val logger: AppLogger = AppLogger.getInstance(context)
    /**
     * Network state snapshot, filled in by the posted runnable in init; its networkType, subtype
     * and signalLevel are written alongside the UPLOADED status in saveEventAndFile.
     */
    private val sessionData = NetworkMonitor.NetworkState()
    /**
     * Duration of the most recent successful upload, written by uploadImage and read by the event
     * builders; because the mutex spans a whole recognize or verify run, a run reads the value its
     * own upload wrote.
     */
    private var s3UploadMillis: Long = 0L
    /**
     * Serializes entire recognize and verify runs, not only the upload, so at most one image is in
     * flight and s3UploadMillis cannot be overwritten part-way through a run.
     */
    private val uploadMutex = Mutex()

    /**
     * Launched work runs on the Default dispatcher, off the main thread; each read of this
     * property builds a fresh Job.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Default

    init {
        // run updateNetworkState on the main thread
        Handler(Looper.getMainLooper()).post {
            NetworkMonitor.updateNetworkState(context, sessionData)
        }
    }

    /**
     * Upload image to S3 and send recognize request on successful upload.
     * recognize response is used to create Event and LMFileInfo, and saved to local DB.
     */
    fun recognize(imageFile: File, pose: PoseDetector.Pose, frEngine: Int) {
        // Outcomes: upload failure goes to uploadFailed; an empty response (network failure) gives
        // recognitionFailed with didClientRunRecognize false; a non-empty but unrecognized or
        // unparseable response gives it with true; only a recognized response builds the full
        // event.
        launch { uploadMutex.withLock {
            if (!uploadImage(imageFile)) {
                uploadFailed(imageFile, false, frEngine)
                // Leaves the whole coroutine from inside withLock; since withLock releases the
                // mutex in a finally block, the lock is still freed.
                return@launch
            }
            // Recognize time runs from just after the upload until the response arrives, e.g. 1000
            // and 1450 ms adjusted time give 450 ms.
            val imageUploadTime = SystemUtil.getAdjustedTime()
            val response = recognizeImage(imageFile, frEngine)
            val recognizeMillis = SystemUtil.getAdjustedTime() - imageUploadTime
            if (response.isNotEmpty()) {
                if (isPersonRecognized(response)) {
                    // Only the AWS engine's recognized person ID is stored in preferences; results
                    // from other engines live only in the event.
                    if (frEngine == AWS_FR_ENGINE) {
                        storePersonId(response)
                    }

                    createEventForFaceRecognition(imageFile, response, pose,
                                                  recognizeMillis, frEngine)
                } else {
                    recognitionFailed(imageFile, pose, true, frEngine)
                }
            } else {
                recognitionFailed(imageFile, pose, false, frEngine)
            }
        } }
    }

    /**
     * Upload image to S3 and send verify request on successful upload.
     * verify response is used to create Event and LMFileInfo, and saved to local DB.
     */
    fun verify(imageFile: File, claimedPersonId: String) {
        // A verified person produces no event at all; the frEngine argument of 0 is unused on the
        // driver-change path of uploadFailed.
        launch { uploadMutex.withLock {
            if (!uploadImage(imageFile)) {
                uploadFailed(imageFile, true, 0)
                return@launch
            }

            val resp = verifyImage(imageFile, claimedPersonId)
            // An empty response from a failed verify call cannot be parsed, so it counts as not
            // verified and also produces a Driver-Change event marked uploaded.
            if (!isPersonVerified(resp)) {
                createEventForDriverChange(imageFile, resp)
            }
        } }
    }

    private suspend fun uploadImage(imageFile: File): Boolean {
        // This file info is used only to request a link; the map of links that comes back is keyed
        // by its file name.
        val frFileInfo = buildFileInfo(imageFile)
        // Every callback path resumes exactly once, with an empty string standing for "no link",
        // which the check below turns into false.
        val url = suspendCoroutine<String> { continuation ->
            logger.logDebug(FR_API_HANDLER, "uploadImage", "Generate S3 link for upload")
            RecordedDetails.requestSignedUrlsAsync(object : ResponseHandler
                                            (listOf(frFileInfo), context) {
                override fun onLinksGenerated(s3LinkFileMap: Map<String, String?>) {
                    val name = frFileInfo.fileName
                    val s3Url = s3LinkFileMap[name]
                    if (s3Url != null) {
                        logger.logDebug(NETWORK_OPERATION, "uploadImage",
                                "S3 url obtained. Initiating upload.")
                        continuation.resume(s3Url)
                    } else {
                        // S3 Url is null, should not happen
                        continuation.resume("")
                    }
                }
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    super.onFailure(errorCode, errorMessage)
                    logger.logWarningToFile(NETWORK_OPERATION, "uploadImage",
                            "Failed to obtain S3 link, insert FileInfo into DB for scheduled upload")
                    continuation.resume("")
                }
            })
        }

        if (url.isEmpty()) {
            return false
        }

        // upload image to s3
        val t1 =  SystemUtil.getAdjustedTime()
        // Suspends until the upload callback reports success or failure.
        val imageUploaded = suspendCoroutine<Boolean> { continuation ->
            SensorFusion.uploadFileInfo(context, url, buildFileInfo(imageFile),
                object : ConnectionTimeoutHandler(context) {
                    override fun onFileUploaded(code: Int, response: String) {
                        logger.logDebug(NETWORK_OPERATION, "uploadImageToS3", "Update FileInfo DB and "+
                                "initiate recognize")
                        continuation.resume(true)
                    }

                    override fun onFailure(code: Int, message: String) {
                        // Insert into FileInfo and Event db for scheduled upload.
                        logger.logWarningToFile(NETWORK_OPERATION, "uploadImageToS3",
                                "Failed to upload image to S3 due to network issues." +
                                "Update FileInfo db and Event db")
                        continuation.resume(false)
                    }
                    override fun dataSent(nBytes: Long) {}
                    override fun onFileNotFound() {}
            })
        }

        if (!imageUploaded) {
            return false
        }

        // Measures only the upload call, not the earlier signed-link request.
        s3UploadMillis = SystemUtil.getAdjustedTime() - t1
        logger.logDebug(FR_API_HANDLER, "uploadImageToS3",
                "Image uploaded to S3 in " + s3UploadMillis + "millis")

        return true
    }

    /**
     * Resumes with the raw response body on success and an empty string on any failure; callers
     * treat an empty result as a network failure.
     */
    private suspend fun recognizeImage(imageFile: File, frEngine: Int): String
           = suspendCoroutine { continuation ->
        // send recognize request
        val filename = imageFile.name
        val data = buildRecognizeRequest(filename, frEngine)
        val url = SensorFusion.getApiBaseUrl(context) + RECOGNIZE_URL
        SensorFusion.postRequest(context, url, data, object : NetworkTimeoutOperation() {
            override fun onSuccess(status: Int, response: String) {
                logger.logDebug(NETWORK_OPERATION, "recognizeImage",
                        "Recognition complete. Update event db with recognition details")
                continuation.resume(response)
            }

            override fun onFailure(status: Int, response: String) {
                logger.logWarningToFile(NETWORK_OPERATION, "recognizeImage",
                        "Recognition failed due to network issues")
                continuation.resume("")
            }
        })
    }

    private suspend fun verifyImage(imageFile: File, personId: String): String
           = suspendCoroutine { continuation ->
        // send verify request
        val filename = imageFile.name
        val data = buildVerifyRequest(filename, personId)
        val url = SensorFusion.getApiBaseUrl(context)+ VERIFY_URL
        SensorFusion.postRequest(context, url, data, object : NetworkTimeoutOperation() {
            override fun onSuccess(status: Int, response: String) {
                logger.logDebug(NETWORK_OPERATION, "verifyImage",
                        "Driver verification successful. Update db with event details")
                continuation.resume(response)
            }

            override fun onFailure(status: Int, response: String) {
                logger.logWarningToFile(NETWORK_OPERATION, "verifyImage",
                        "Driver verification failed due to network issues" +
                        "Update event db")
                continuation.resume("")
            }
        })
    }


    /**
     * Produces a body such as
     * {"testSamples":[{"filename":"a.jpg"}],"groupId":…,"regionId":…,"frEngine":1,"returnUnsignedUrls":true},
     * or an empty string if a JSONException is thrown.
     */
    private fun buildRecognizeRequest(filename: String, frEngine: Int): String {
        val groupId = PrefsStore.getFleetId(context)
        val regionId = PrefsStore.getRegionId(context)
        // build recognize http request
        try {
            val data = JSONObject()
            val test = JSONArray()
            val name = JSONObject()
            name.put("filename", filename)
            test.put(name)
            data.put("testSamples", test)
            data.put("groupId", groupId)
            data.put("regionId", regionId)
            data.put("frEngine", frEngine)
            data.put("returnUnsignedUrls", true)
            return data.toString()
        } catch (e: JSONException) {
            logger.logException(FR_API_HANDLER, e)
            return ""
        }
    }

    /**
     * Same shape as the recognize body, but carries claimedPersonId instead of frEngine and has no
     * returnUnsignedUrls flag.
     */
    private fun buildVerifyRequest(filename: String, personId: String): String {
        val groupId = PrefsStore.getFleetId(context)
        val regionId = PrefsStore.getRegionId(context)

        // build verify http request
        try {
            val data = JSONObject()
            val test = JSONArray()
            val name = JSONObject()
            name.put("filename", filename)
            test.put(name)
            data.put("testSamples", test)
            data.put("groupId", groupId)
            data.put("regionId", regionId)
            data.put("claimedPersonId", personId)
            return data.toString()
        } catch (e: JSONException) {
            logger.logException(FR_API_HANDLER, e)
            return ""
        }
    }

    /**
     * JSONObject throws on an empty or malformed body, and getBoolean throws on a missing or
     * non-boolean key, so every such case yields false.
     */
    private fun isPersonRecognized(response: String): Boolean {
        return try {
            val data = JSONObject(response)
            data.getBoolean("recognized")
        } catch (e: JSONException) {
            logger.logWarningToFile(FR_API_HANDLER, "isPersonRecognized",
                    "Failed to get recognition status due to JSON Exception")
            false
        }
    }

    private fun isPersonVerified(response: String): Boolean {
        return try {
            val data = JSONObject(response)
            data.getBoolean("verified")
        } catch (e: JSONException) {
            logger.logWarningToFile(FR_API_HANDLER, "isPersonVerified",
                    "Failed to get verification status due to JSON Exception")
            false
        }
    }

    /**
     * setTrip and setUploaded must come before build, because the built LMFileInfo is the object
     * both attached to the event and inserted into the DB; the event is recorded last, after the
     * file row exists.
     */
    private fun saveEventAndFile(builder: Event.EventBuilder, lmFileInfo: LMFileInfo.Builder,
                                         isUploaded: Boolean) {
        lmFileInfo.setTrip(tripDataRecorder.trip, builder.index, "mediaFiles")
        lmFileInfo.setUploaded(isUploaded)
        val file = lmFileInfo.build()
        builder.setImageFile(file, null)

        //push this to local DB
        AppDatabase.getLMFileDao(context).insertOrReplaceFileInfo(file)
        // Only a successful upload marks the row UPLOADED together with the network snapshot;
        // otherwise the row keeps the state the builder gave it.
        if (isUploaded) {
            AppDatabase.getLMFileDao(context).updateUploadStatus(file.fileName, "UPLOADED", null,
                    null, 1L, sessionData.networkType,
                    sessionData.subtype, sessionData.signalLevel)
        }

        //record event
        tripDataRecorder.recordEvent(builder)
    }

    /**
     * Adds the two recognition flags to the event, then saves it together with the file.
     */
    private fun recordResult(builder: Event.EventBuilder, lmFileInfo: LMFileInfo.Builder,
                             isImageUploaded: Boolean, recognizeRun: Boolean, isRecognized: Boolean) {
        builder.addAttribute(DID_CLIENT_RUN_RECOGNIZE, recognizeRun)
        builder.addAttribute(IS_PERSON_RECOGNIZED, isRecognized)
        saveEventAndFile(builder, lmFileInfo, isImageUploaded)
    }

    /**
     * Every event from this class gets priority 10 and the driving side stored twice, once as a
     * boolean and once as the int from boolToInt.
     */
    private fun createEventBuilder(eventType: String): Event.EventBuilder {
        val builder = tripDataRecorder.getNextTripEventBuilder(eventType)
        builder.setPriority(10)
        val isRightHandDrive = tripDataRecorder.isRightHandDriving
        builder.addAttribute("isRightHandDrive", isRightHandDrive)
        builder.addAttribute("drivingSide", SystemUtil.boolToInt(isRightHandDrive))
        return builder
    }

    /**
     * Lacks the file source and upload flag that createFileInfoBuilder sets; it is used only for
     * the link request and the upload call, never for stored records.
     */
    private fun buildFileInfo(image: File): LMFileInfo {
        return LMFileInfo.Builder(context).setFile(image, "image/jpeg", FR_TEST_SAMPLE).build()
    }

    private fun createFileInfoBuilder(image: File): LMFileInfo.Builder {
        val builder = LMFileInfo.Builder(context)
        builder.setFile(image, "image/jpeg", FR_TEST_SAMPLE)
                    .setFileSource("DRIVER_FACING").setUpload(true)
        return builder
    }

    /**
     * Parses the response again; the ID is stored only when recognized is true, and a missing
     * person or personId is logged and nothing is stored.
     */
    private fun storePersonId(response: String) {
        try {
            val output = JSONObject(response)
            if (output.getBoolean("recognized")) {
                val person = output.getJSONObject("person")
                val recognizedPersonId = person.getString("personId")
                PrefsStore.putString(context, "storedPersonId", recognizedPersonId)
            }
        } catch (e: JSONException) {
            logger.logException(FR_API_HANDLER, e)
        }
    }

    private fun createEventForFaceRecognition(image: File, response: String,
                     pose: PoseDetector.Pose, recognizeMillis: Long, frEngine: Int) {
        val builder = createEventBuilder(EVENT_TYPE_FACE_RECOGNITION)
        builder.addAttribute(DID_CLIENT_RUN_RECOGNIZE, true)
        try {
            val output = JSONObject(response)
            // If any field below is missing, the exception skips the remaining person attributes,
            // but the timing, pose and engine attributes after the catch are still added.
            if (output.getBoolean("recognized")) {
                val confidence = output.getDouble("confidence")
                builder.addAttribute(RECOGNITION_CONFIDENCE, confidence)
                val person = output.getJSONObject("person")
                builder.addAttribute(RECOGNIZED_PERSON_ID, person.getString("personId"))
                val thumbnailUrl = person.getString("thumbnail")
                builder.addAttribute(RECOGNIZED_PERSON_THUMBNAIL, thumbnailUrl)
                val thumbnailSmallUrl = person.getString("thumbnailSmall")
                builder.addAttribute(RECOGNIZED_PERSON_THUMBNAIL_SMALL, thumbnailSmallUrl)
            }
        } catch (e: JSONException) {
            logger.logException(FR_API_HANDLER, e)
        }

        builder.addAttribute(TIME_TAKEN_FOR_S3_UPLOAD, s3UploadMillis)
        builder.addAttribute(TIME_TAKEN_FOR_RECOGNIZE, recognizeMillis)
        builder.addAttribute(POSE_DETAILS, pose.toString())
        builder.addAttribute(FR_ENGINE, frEngine)

        val lmFileInfo = createFileInfoBuilder(image)
        // Records the upload as successful and the person as recognized even when parsing above
        // failed part-way.
        recordResult(builder, lmFileInfo, true, true, true)
    }

    /**
     * Reached only after a successful upload, so the file is saved as uploaded; there is no
     * recognize-time attribute on this path.
     */
    private fun recognitionFailed(image: File, pose: PoseDetector.Pose,
                                        isClientRunRecognize: Boolean, frEngine: Int) {
        val builder = createEventBuilder(EVENT_TYPE_FACE_RECOGNITION)
        val lmFileInfo = createFileInfoBuilder(image)
        builder.addAttribute(TIME_TAKEN_FOR_S3_UPLOAD, s3UploadMillis)
        builder.addAttribute(POSE_DETAILS, pose.toString())
        builder.addAttribute(FR_ENGINE, frEngine)

        recordResult(builder, lmFileInfo, true, isClientRunRecognize, false)
    }

    /**
     * Always saves the file as not uploaded; the driver-change event gets only the base
     * attributes, while the recognition event gets the engine and all-false flags.
     */
    private fun uploadFailed(image: File, isDriverChange: Boolean, frEngine: Int) {
        // S3 image upload failed
        val fileBuilder = createFileInfoBuilder(image)
        if (isDriverChange) {
            val builder = createEventBuilder(EVENT_TYPE_DRIVER_CHANGE)
            saveEventAndFile(builder, fileBuilder, false)
        } else {
            val builder = createEventBuilder(EVENT_TYPE_FACE_RECOGNITION)
            builder.addAttribute(FR_ENGINE, frEngine)
            recordResult(builder, fileBuilder,false, false, false)
        }
    }

    private fun createEventForDriverChange(image: File, verifyResponse: String) {
        // person not verified. generate only driver change event
        val builder = createEventBuilder(EVENT_TYPE_DRIVER_CHANGE)
        val fileBuilder = createFileInfoBuilder(image)
        // Takes the engine from the verify response, falling back to LM_FR_ENGINE when it cannot
        // be read.
        builder.addAttribute(FR_ENGINE, parseFrEngine(verifyResponse))
        saveEventAndFile(builder, fileBuilder, true)
    }

    companion object {

        // Face recognition constants
        private const val FR_API_HANDLER = "FrApiHandler"
        private const val NETWORK_OPERATION = "NetworkOperation"
        private const val EVENT_TYPE_FACE_RECOGNITION = "Face-Recognition"
        internal const val EVENT_TYPE_DRIVER_CHANGE = "Driver-Change"
        internal const val DID_CLIENT_RUN_RECOGNIZE = "didClientRunRecognize"
        private const val IS_PERSON_RECOGNIZED = "isPersonRecognized"
        internal const val RECOGNIZED_PERSON_ID = "recognizedPersonId"
        private const val POSE_DETAILS = "poseDetails"
        private const val FR_TEST_SAMPLE = "frTestSample"
        private const val RECOGNIZE_URL = "face-recognition/recognize"
        internal const val VERIFY_URL = "face-recognition/verify"
        private const val TIME_TAKEN_FOR_S3_UPLOAD = "timeTakenForS3Upload"
        private const val TIME_TAKEN_FOR_RECOGNIZE = "timeTakenForRecognizeCall"
        private const val RECOGNITION_CONFIDENCE = "recognitionConfidence"
        private const val RECOGNIZED_PERSON_THUMBNAIL = "recognizedPersonThumbnail"
        internal const val RECOGNIZED_PERSON_THUMBNAIL_SMALL = "recognizedPersonThumbnailSmall"
        const val FR_ENGINE = "frEngine"
        /**
         * Compared with the frEngine argument of recognize and used as the fallback in
         * parseFrEngine.
         */
        val LM_FR_ENGINE = 0
        val AWS_FR_ENGINE = 1

        /**
         * A missing key, a non-integer value or an empty or malformed body all give LM_FR_ENGINE;
         * for example {"verified":false,"frEngine":1} gives 1.
         */
        private fun parseFrEngine(verifyResponse: String): Int {
            // Parse verify response to get frEngine param
            try {
                val output = JSONObject(verifyResponse)
                return output.getInt(FR_ENGINE)
            } catch (e: JSONException) {
                return LM_FR_ENGINE
            }
        }
    }
}
