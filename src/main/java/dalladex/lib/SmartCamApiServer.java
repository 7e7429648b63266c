/*
 * Answers the camera device's requests on the phone side, through typed calls from
 * SmartCamServerAndClient.ClientInterface and through api_ handlers that take a raw HTTP session.
 * The constructor fetches three DAOs and then starts the server at once. pushEvents checks which
 * event ids are already stored, stores the trips and events through TripDAO, and then queues
 * reporting of the newly stored public events. Two handlers stream a request body to a remote URL
 * with PUT. api_lmFileUpload_v2 moves an uploaded file into the external directory, inserts its
 * LMFileInfo rows and broadcasts a result for each mp4 entry.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class SmartCamApiServer extends LMNanoServer implements SmartCamServerAndClient.ClientInterface {

    /**
     * The listener builds the reply itself: currentStatus returns whatever it produces, unchanged,
     * to the device.
     */
    interface CurrentStatusListener {
        CurrentStatus.Response onCurrentStatusChanged(CurrentStatus.Request response);
    }

    private final Context context;
    private CurrentStatusListener statusListener;

    /**
     * Cache from trip id to driver id, filled lazily by reportPublicEvents. A null driver is
     * stored too, but get then returns null again, so that trip is looked up in the DAO on every
     * later event.
     */
    private HashMap<String, String> driverByTrip = new HashMap<>();

    private DataAccessObject eventDao;
    private LMFileDAO fileDao;
    private TripDAO tripDao;

    /**
     * Static, so every instance of this server hands the same list to the superclass constructor.
     */
    private static List<FaceDetectionInput> callbacks = new ArrayList<>();

    private static Semaphore requestLock = new Semaphore(1);

    SmartCamApiServer(SdkInstance sdkInstance, CurrentStatusListener statusListener) {

        // The server is built with the fixed values 9823 and 2000 and the shared callback list.
        super(9823, 2000, callbacks, sdkInstance);

        context = sdkInstance.getContext();
        eventDao = AppDatabase.getDataAccessObject(context);
        fileDao = AppDatabase.getLMFileDao(context);
        tripDao = AppDatabase.getTripDao(context);

        // Assigned before start() so that a request arriving right after start already finds the
        // listener set.
        this.statusListener = statusListener;

        try {
            // A failed start is only printed, so the object is still built even when the server
            // did not start.
            start(5000, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final CheckAlive.Response checkAlive(CheckAlive.Request request) {
        return new CheckAlive.Response(true);
    }

    @Override
    public final JsonRecords.TimestampFlag dataTransfer(JsonRecords.JsonEventRecord jsonEventRecord) {
        // A missing record or missing json yields a null reply. Otherwise the data is forwarded
        // and acknowledged with the adjusted current time and true.
        if(jsonEventRecord != null && jsonEventRecord.json != null) {
            EventReporter.sendDataReceivedFromCameraDevice(context, jsonEventRecord.json, jsonEventRecord.timestamp);
            return new JsonRecords.TimestampFlag(SystemUtil.getAdjustedTime(), true);
        } else {
            return null;
        }
    }


    @Override
    public final PushEvents.Response pushEvents(PushEvents.Request request) {
        //  Convert the trip packages to a JSON array for camera versions up to 262
        if (request.headerData.version <= 262) {
            // For example, version 262 has its packages converted here, while version 263 keeps
            // them as sent.
            sanitizePackages(request.tripDataList);
        }
        // Report the public events that are not stored yet, once the trip is stored
        Runnable reportEvents = dispatchPublicEvents(Arrays.copyOf(request.events, request.events.length));

        // Built index by index from tripDataList, so entry i matches trip i in the list from
        // extractTrips.
        List<TripMetadata> metadata = new ArrayList<>();
        for (int i=0; i<request.tripDataList.size(); i++) {
            metadata.add(new TripMetadata(request.tripDataList.get(i).trip.tripId,
                    request.tripDataList.get(i).shouldUpload,
                    request.tripDataList.get(i).shouldDoContinuousUpdate));
        }

        // Trips, metadata, events, attributes and route file info are all handed to the DAO in one
        // call.
        tripDao.updateFromPushEvents(
                extractTrips(request.tripDataList),
                metadata,
                request.events,
                request.attributes,
                request.routeFileInfoList);
        // Reporting is queued only after the store call has returned, so it runs against data that
        // is already stored.
        SampleQueue.post(reportEvents);

        //  Ask the engine to check if there are pending tasks.
        dallaDex.getListener().checkForPendingTasks(null);

        return new PushEvents.Response(true);
    }

    /**
     * Changes the trips in place; the same Trip objects are later collected by extractTrips and
     * stored.
     */
    private static void sanitizePackages(List<PushEvents.TripData> tripDataList) {
        for (PushEvents.TripData data : tripDataList) {
            data.trip.packages = SystemUtil.toJsonArray(data.trip.packages);
        }
    }

    private static List<Trip> extractTrips(List<PushEvents.TripData> tripDataList) {
        List<Trip> trips = new ArrayList<>(tripDataList.size());
        for (PushEvents.TripData data : tripDataList) {
            trips.add(data.trip);
        }
        return trips;
    }

    /**
     * Looks up stored ids in batches of 100. For example, 250 events are queried as the sublists
     * [0,100), [100,200) and [200,250). The returned task captures the events and the set of ids
     * that were already present.
     */
    private Runnable dispatchPublicEvents(Event[] events) {

        List<String> eventIds = new ArrayList<>(events.length);
        for (int i = 0; i < events.length; i++) {
            eventIds.add(events[i].eventId);
        }
        HashSet<String> existingEvents = new HashSet<>();
        int batchSize = 100;
        for (int i = 0; i < eventIds.size(); i += batchSize) {
            final List<String> batch = eventIds.subList(i, Math.min(eventIds.size(), i + batchSize));
            existingEvents.addAll(eventDao.getExistingEventIds(batch));
        }

        return () -> reportPublicEvents(events, existingEvents);
    }

    // Orders events by timestamp
    private static int compareByTimestamp(Event first, Event second) {
        return Long.compare(first.timestamp, second.timestamp);
    }

    /**
     * Sorts the given array in place, oldest first, then reports each event that has a trip id, is
     * public, is not in existingEvents and belongs to a trip whose driver equals the driver id now
     * in prefs.
     */
    private void reportPublicEvents(Event[] events, HashSet existingEvents) {

        Arrays.sort(events,(first, second) -> compareByTimestamp(first, second));
        for (final Event event : events) {
            if ((event.tripId != null) && (event.isPublic)) {
                // Read again for each event, so a driver change made while the loop runs affects
                // the remaining events.
                String currentDriverId = PrefsStore.getDriverId(context);
                String tripId = event.tripId;
                String driverId = driverByTrip.get(tripId);
                if (driverId == null) {
                    driverId = tripDao.getDriverForTrip(tripId);
                    driverByTrip.put(tripId, driverId);
                }
                // Objects.equals makes two null ids count as equal, so with no driver in prefs and
                // no driver for the trip the event is still reported.
                if (Objects.equals(driverId, currentDriverId) && (!existingEvents.contains(event.eventId))) {
                    String logMessage = "Giving call for for event tripId=" + event.tripId +
                            ", index=" + event.index+
                            ", name=" + event.name;
                    AppLogger.getInstance(context).logToFile("SmartCamClient_Server", "giveCallbacksForPublicEvents", logMessage);
                    EventReporter.reportLMEvent(event.value);
                }
            }
        }
    }

    @Override
    public final CurrentStatus.Response currentStatus(CurrentStatus.Request request) {
        // Each status report is logged before it is handed to the listener.
        AppLogger.getInstance(context).logToFile("SmartCamClient_Server", "currentStatus", "CurrentStatus Changed:" + request);
        return statusListener.onCurrentStatusChanged(request);
    }

    @Override
    public final ConnectedAccessPoint.Response connectedAccessPoint(ConnectedAccessPoint.Request request) {
        // The reported connection state and SSID are passed on as an event, and the device always
        // gets true back.
        EventReporter.reportEvent(new Callback.SmartCamNetworkInfoEvent(request.isConnected, request.SSID));
        return new ConnectedAccessPoint.Response(true);
    }

    /**
     * @param session
     *
     * Uploads the request body with a 'put' operation to the URL given in the destination-url header.
     *
     * headers required
     *   content-length
     *   destination-url
     * optional
     *   content-type
     */
    public final Response api_proxyFileUpload(IHTTPSession session) {
        // Any exception, including a non-numeric content-length or one beyond int range that makes
        // parseInt fail, becomes an internal error whose text is the stack trace.
        try {
            // Extract fields from headers
            String contentLength = session.getHeaders().get("content-length");
            if (contentLength == null) {
                throw new InvalidParameterException("Invalid parameter, Content-Length");
            }

            String url = session.getHeaders().get("destination-url");
            if (url == null) {
                throw new InvalidParameterException("Invalid input, destination-url ");
            }

            String contentType = session.getHeaders().get("content-type");
            int contentLengthValue = Integer.parseInt(contentLength);
            InputStream content = session.getInputStream();

            // The declared length is passed as the exact size to stream, and the session's input
            // stream is used as the body.
            return uploadFileSync(session, context, url, contentType,  contentLengthValue, content);

        } catch (Exception e) {
            AppLogger.logThrowable(e);
            return internalError("" + SystemUtil.getStackTrace(e));
        }
    }


    /**
     * Synchronous upload using "PUT". The response code and body are returned as JSON.
     */
    private static Response uploadFileSync(IHTTPSession session, Context context, String destUrl, String destContentType, long fileSize, InputStream inputSource) throws JSONException {
        // responseCode stays 0 and resp stays empty until the remote server answers. Because the
        // finally block returns, any exception from the try block, not only IOException, is
        // dropped, and the device gets JSON holding what was collected so far.
        int responseCode = 0;
        String resp = "";
        long startTime = SystemClock.elapsedRealtime();
        long dataSent = 0;
        HttpURLConnection urlConnection = null;

        try {
            // On API level KITKAT and lower, TlsSocketFactory becomes the default for every later
            // HttpsURLConnection in the process, not just this one. If that fails, the old default
            // stays.
            if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT) {
                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception exc ){
                    // Keep the default socket factory
                }
            }


            URL url = new URL(destUrl);
            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            if (destContentType != null) {
                urlConnection.setRequestProperty("Content-Type", destContentType);
            }

            // The body is streamed in fixed-length mode with its size declared up front, so the
            // connection does not buffer the whole file first.
            urlConnection.setFixedLengthStreamingMode(fileSize);   // Send in whole
            // Set the length explicitly
            urlConnection.setRequestProperty("Content-Length", String.valueOf(fileSize));

            BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());

            byte[] data = new byte[8192];

            long loggedToMark = 0;
            // Ends once fileSize bytes are sent or the input reaches end of stream. A read of 0
            // bytes just loops again.
            while (dataSent < fileSize) {

                // Get data from the input
                int dataReceived = inputSource.read(data);
                // A negative count means end of stream; breaking here keeps the -1 out of
                // dataSent.
                if (dataReceived>=0) {
                    os.write(data, 0, dataReceived);

                    //  Do a HTTP Flush() to send data over the network
                    os.flush();

                } else {
                    break;
                }

                dataSent += dataReceived;

                // Progress mark, moved every 300 KB
                if ((dataSent - loggedToMark) > (300 * 1024)) {
                    loggedToMark = dataSent;
                }

            }
            // A short input reaches here with dataSent below fileSize. The IOException is caught
            // below, so the reply carries code 0 and the message "Not sent fully".
            if (dataSent == fileSize) {
                //  Success, All data transferred successfully
                String sentMsg = "File fully written";
                AppLogger.getInstance(context).logToFile("SmartCamClient_Server", "uploadFileSync", ", id=" +session.hashCode()+", path=" +url.getPath() + sentMsg);

            } else {
                throw new IOException("Not sent fully");
            }

            // The body is closed before getResponseCode so the request is complete before the
            // reply is read.
            os.close();

            //  Read the response of the PUT operation
            responseCode = urlConnection.getResponseCode();
            resp = SensorFusion.readResponseBody(urlConnection);
        } catch (IOException e) {
            resp = e.getMessage();
        } finally {
            if (urlConnection !=null) {
                urlConnection.disconnect();
            }

            // Time is measured with elapsedRealtime, so changes to the wall clock do not skew the
            // logged duration.
            long timeTaken = SystemClock.elapsedRealtime() - startTime;

            AppLogger.log("SmartCamClient_Server", "uploadFileSync", "Finished dataSent=" +dataSent+ ", timeTaken=" +timeTaken+ "ms");

            //  The result collected so far is always answered, also when the upload failed
            JSONObject jobj = new JSONObject();
            jobj.put("code", responseCode);
            jobj.put("response", resp);
            return newFixedLengthResponse(Response.Status.OK, "application/json", jobj.toString());
        }

    }


    /**
     * @return Type of response for the session
     * <p>
     * Forwards a request described by the POST body.
     *
     * INPUT
     * {
     *   "method": "POST",
     *   "requestedUrl": "http://URL",
     *   "requestedParams": "",
     * }
     *
     * OUTPUT
     * {
     *   "code": 200,
     *   "response": ""
     * }
     */
    public final Response api_proxy(IHTTPSession session) {

        // code and response are read from video right after sendAsync returns; they start as 0 and
        // "". A missing "method" or "requestedUrl" makes getString throw, which gives a 500
        // plain-text reply; a missing requestedParams is read as "".
        try {
            GenerateVideo video = new GenerateVideo();
            video.status = 0;
            video.message = "";
            JSONObject jsonBody = getPOSTDataJSON(session);
            String method = jsonBody.getString("method");
            String requestedUrl = jsonBody.getString("requestedUrl");
            String requestedParams = jsonBody.optString("requestedParams");

            new RequestBuilder(requestedUrl, context).setMethod(method).setBody(requestedParams).sendAsync(video);

            JSONObject jobj = new JSONObject();
            jobj.put("code", video.status);
            jobj.put("response", video.message);

            return newFixedLengthResponse(Response.Status.OK, "application/json", jobj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.getMessage());
        }
    }


    /**
     * @return Type of response for the session
     * <p>
     * Uploads the request body with a 'put' operation.
     *
     * HEADERS
     * {
     *   "url": "http://URL",
     *   "content-type": "video/mp4",
     *   "content-length": 12345678,
     * }
     *
     * Streaming Data
     */
    public final Response api_fileUpload(IHTTPSession session) {

        int responseCode = 0;
        String resp = "";
        long dataSent = 0;
        HttpURLConnection urlConnection = null;
        try {

            // Reads the target from the "url" header, not the "destination-url" header used by
            // api_proxyFileUpload.
            String destUrl = session.getHeaders().get("url");
            String destContentType = session.getHeaders().get("content-type");
            String destContentLength = session.getHeaders().get("content-length");
            // Only IOException is caught below. A missing or non-numeric content-length makes
            // parseInt throw NumberFormatException, which leaves this method after the finally
            // block.
            int fileSize = Integer.parseInt(destContentLength);

            URL url = new URL(destUrl);

            urlConnection =  (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            if (destContentType != null) {
                urlConnection.setRequestProperty("Content-Type", destContentType);
            }
            urlConnection.setFixedLengthStreamingMode(fileSize);   // Send in whole

            // Set the length explicitly
            urlConnection.setRequestProperty("Content-Length", String.valueOf(fileSize));

            BufferedOutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());

            //  File loop
            {
                byte[] data = new byte[8192];
                InputStream inputSource = session.getInputStream();

                // Same streaming loop as uploadFileSync, but without the completeness check. A
                // short input is only noticed if closing or reading the reply fails.
                while(dataSent < fileSize) {
                    int dataReceived = inputSource.read(data);
                    if (dataReceived < 0) {
                        break;
                    }
                    os.write(data, 0, dataReceived);

                    //  Do a HTTP Flush() to send data over the network
                    os.flush();

                    dataSent += dataReceived;
                }
            }
            os.close();

            //  Read the response of the PUT operation
            responseCode = urlConnection.getResponseCode();
            resp = SensorFusion.readResponseBody(urlConnection);
        }
        catch (IOException e) {
            e.printStackTrace();
            resp = e.getMessage();
        } finally {
            if (urlConnection !=null) {
                urlConnection.disconnect();
            }
        }

        // A code of 0 means no reply was received and is sent as 417. Otherwise the remote status
        // is passed on, with the remote body or the exception message as the body.
        return newFixedLengthResponse(Response.Status.lookup(responseCode == 0 ? 417 : responseCode), "application/json", resp);
    }

    /**
     * @return Type of response for the session
     * <p>
     * Stores an uploaded file together with its file infos.
     *
     * Form field "data"
     * LMFileInfo[] array in json format
     * [
     *   {
     *      fileName
     *      fileType
     *      contentType
     *      tripId
     *   }
     * ]
     *
     * file:
     * data
     */
    public final Response api_lmFileUpload_v2(IHTTPSession session) {

        try {
            HashMap<String, String> files = new HashMap<String, String>();
            // parseBody maps each uploaded form file to a temporary path keyed by its field name;
            // the upload is read from the "file" field.
            session.parseBody(files);

            String payloadJson = session.getParms().get("data");
            AppLogger.getInstance(context).logToFile("SmartCamClient_Server", "api_lmFileUpload_v2", "Request=" +session.hashCode()+ " data=" +payloadJson);
            if (payloadJson == null) {
                return badRequest("no data");
            }

            // Several infos may describe one uploaded file. They all get the same stored path
            // below.
            LMFileInfo[] infos = SystemUtil.fromJson(payloadJson, LMFileInfo[].class);
            if (infos.length <= 0) {
                return badRequest("no file list");
            }
            String destinationFileName = null;
            // Only the first entry's flags decide whether the file is moved. If infos[0] is not
            // ready, or is dropped, nothing is moved and the infos are stored with their filePath
            // as received.
            if (infos[0].ready && !infos[0].dropped) {
                String tempFileName = files.get("file");
                if (tempFileName == null) {
                    return badRequest("no file in input - 1");
                }
                String volatileTempFile = tempFileName;
                String fileDir = SystemUtil.getExternalDir(context);
                destinationFileName = fileDir + File.separator + infos[0].fileName;

                LMFileInfo fileInfo = eventDao.getLmFileInfo(infos[0].fileName);
                // A ready row with a path already stored for this name is reused. The new
                // temporary file is then left unused and its path is not stored.
                if (fileInfo != null && fileInfo.ready && fileInfo.filePath!= null) {
                    //  File already exists
                    AppLogger.getInstance(context).logErrorToFile("SmartCamClient_Server", "api_lmFileUpload", "File already exists, not copying file just reading LMFileInfo name=" +infos[0].fileName);

                    destinationFileName = fileInfo.filePath;
                } else {
                    File srcFile = new File(volatileTempFile);
                    if (!srcFile.exists()) {
                        return badRequest("no file in input");
                    }
                    File destFile = new File(destinationFileName);
                    // Compares canonical paths, so a name such as "../x.mp4" that resolves outside
                    // fileDir is refused before anything is deleted or moved.
                    if (!isInsideDir(new File(fileDir + File.separator), destFile)) {
                        return badRequest("invalid file name");
                    }

                    // An older file of the same name is removed first so the rename does not run
                    // into an existing target.
                    if(destFile.exists()) {
                        destFile.delete();
                    }

                    if(!srcFile.renameTo(destFile)) {
                        return internalError("Failed to save file");
                    }
                }

                //  Update the same filepath for all the multiple entries along with this in this API form/data
                for (int i=0; i<infos.length; i++) {
                    infos[i].filePath = destinationFileName;
                }
            }

            // The rows are inserted whether or not a file was moved above.
            fileDao.insertFileInfos(infos);
            AppLogger.getInstance(context).logToFile("SmartCamClient_Server", "api_lmFileUpload", "Request=" +session.hashCode()+ " saved");

            tasksOnFileReceived(infos);

            return ok("file stored");
        } catch (IOException | ResponseException e) {
            // IOException and ResponseException, from parsing the body or resolving paths, give a
            // 500 reply; a NumberFormatException gives a 400 reply. Other runtime exceptions leave
            // the method.
            AppLogger.getInstance(context).logErrorToFile("SmartCamClient_Server", "api_lmFileUpload", "Request=" +session.hashCode()+ ":" +e.getMessage());
            e.printStackTrace();
            return internalError();
        } catch (NumberFormatException e) {
            AppLogger.getInstance(context).logErrorToFile("SmartCamClient_Server", "api_lmFileUpload", "Request=" +session.hashCode()+ ":" +e.getMessage());
            e.printStackTrace();
            return badRequest("invalid input:" + e.getMessage());
        }
    }

    /**
     * Appending the separator keeps a sibling directory from matching: with base "/data/files/",
     * the path "/data/files2/x" fails, while "/data/files/x" passes.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    final void tasksOnFileReceived(LMFileInfo[] infos) {
        // The superclass handling runs first, on the calling thread; the status broadcasts are
        // posted to AdasEngine to run after it.
        super.tasksOnFileReceived(infos);

        AdasEngine.post(() -> notifyMediaGenerationStatus(infos));
    }

    /**
     * Skips any entry whose content type is not exactly "video/mp4". result is 0 when ready and 1
     * when not, or 2 when not ready with reason MP4_GEN_FAILED_DATA_UNAVAILABLE; cancelled copies
     * dropped.
     */
    private void notifyMediaGenerationStatus(LMFileInfo[] infos) {
        for (LMFileInfo info : infos) {
            if (!info.contentType.equals("video/mp4")) {
                continue;
            }

            MediaGenerationStatus mediaGenerationStatus = new MediaGenerationStatus();
            mediaGenerationStatus.fileName = info.fileName;
            mediaGenerationStatus.cancelled = info.dropped;
            mediaGenerationStatus.message = info.uploadStatusMessage != null ? info.uploadStatusMessage : "no message";
            mediaGenerationStatus.mediaCategory = info.mediaCategory;
            // Result: 0 success, 1 failure, 2 data unavailable
            if (info.ready) {
                mediaGenerationStatus.result = 0;
            } else {
                mediaGenerationStatus.result = 1;
                // Check for specific reasons
                if (Objects.equals(info.uploadStatusReason,  "MP4_GEN_FAILED_DATA_UNAVAILABLE")) {
                    mediaGenerationStatus.result = 2;
                }
            }
            AdasEngine.broadcastVideoGenerationComplete(context, mediaGenerationStatus);
        }
    }
}
