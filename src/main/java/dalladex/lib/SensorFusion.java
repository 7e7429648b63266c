/*
 * This class has two unrelated roles. Instances turn raw three-axis samples into a nine-value
 * record. Slots 0–2 hold the input, optionally swapped and scaled. Slots 3, 4 and 5 hold azimuth,
 * pitch and roll in degrees. Slots 6–8 hold either the latest setAcceleration values or angles
 * derived from 3–5. Each record goes to a SampleQueue, and every 50th sample feeds a twelve-slot
 * pitch/roll history that hasStableSamples scores. The static methods form the HTTP layer:
 * base-URL choice, RequestBuilder wrappers, executeRequest, response decryption and gunzip, and
 * file download with progress.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

final class SensorFusion {

    /**
     * Incremented on every processSample call; the constructor resets it.
     */
    int sampleCount = 0;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] orientationAngles = new float[3];
    private float[] geomagneticField = new float[3];
    private boolean sensorsEnabled;
    private byte[] sampleStates = null;

    private boolean stabilized;
    /**
     * stabilized is what markStabilized requested. stabilizedOutput is what the latest sample
     * actually achieved, and it is what isStabilized returns.
     */
    private boolean stabilizedOutput;

    private SampleQueue dataQueue = null;
    /**
     * One array, overwritten in place by each processSample and setAcceleration call and then
     * handed to the queue.
     */
    private float[] currentSample = new float[9];

    /**
     * A ring of 12 (360/30) snapshots, where -1 marks a slot not yet written.
     */
    private float[] pitchHistory = new float[(360 / 30)];
    private float[] rollHistory = new float[(360 / 30)];
    private int historyIndex = 0;
    private int sampleIndex = 0;
    /**
     * These hold the sampleIndex at the last setGravity and setAcceleration calls. processSample
     * compares them with the current index to judge whether that data is within 100 samples.
     */
    private int lastGeomagneticIndex = 0;
    private int lastGyroIndex = 0;

    /**
     * Fills the 40-entry sampleStates with 2 and every history slot with -1, so unwritten slots do
     * not score as stable.
     */
    SensorFusion(SdkInstance instance) {
        sampleCount = 0;
        dataQueue = null;
        sensorsEnabled = false;
        stabilized = false;
        stabilizedOutput = false;
        instance.ensureInitialized();
        int numOfPastSamples = 5 * 8;
        sampleCount = 0;
        dataQueue = new SampleQueue();
        if (sampleStates == null) {
            sampleStates = new byte[numOfPastSamples];
        }
        for (int i = 0; i < sampleStates.length; i++) {
            sampleStates[i] = 2;
        }
        for (int h = 0; h < 360 / 30; h++) {
            pitchHistory[h] = -1;
            rollHistory[h] = -1;
        }
    }

    final SampleQueue getDataQueue() {
        return dataQueue;
    }
    final void enableSensors() {
        sensorsEnabled = true;
    }
    final void markStabilized() {
        stabilized = true;
    }
    final boolean isSensorsEnabled() {
        return sensorsEnabled;
    }

    /**
     * Counts history slots whose tilt score is below 130. Roll is shifted by 90 and wrapped into
     * -180..180, pitch is doubled, and the sum of magnitudes is scaled by 1000/360 in integer
     * math. For example, roll -90 and pitch 0 score 0 (stable); roll 0 scores 90*1000/360 = 250;
     * an unwritten slot (-1, -1) scores (89+2)*1000/360 = 252.
     */
    final boolean hasStableSamples(int threshold) {
        int stabilizedSampleCount = 0;
        for (int h = 0; h < 360 / 30; h++) {
            int cameraRotation = Math.round(rollHistory[h]);
            cameraRotation += 90;
            if (cameraRotation > 180) {
                cameraRotation -= 180;
                // Subtracting 180 twice wraps by a full turn, so 190 becomes -170.
                cameraRotation -= 180;
            }
            int cameraRotationOrientation = Math.round(pitchHistory[h] * 2.0f);
            int tilt = Math.round((Math.abs(cameraRotation) + Math.abs(cameraRotationOrientation)) * 1000 / 360);
            if (tilt < 130) {
                stabilizedSampleCount++;
            }
        }

        return (stabilizedSampleCount >= threshold);
    }

    /**
     * Only indices 0 and 1 are written, so the array must hold at least two values.
     */
    static void setDefaultRange(float[] sensorRange) {
        sensorRange[0] = 0.0f;
        sensorRange[1] = 100.0f;
    }

    /**
     * These stored values win over the derived angles only while markStabilized has been called
     * and this call came within the last 100 samples.
     */
    final void setAcceleration(float[] accelerationData) {
        currentSample[6] = accelerationData[0];
        currentSample[7] = accelerationData[1];
        currentSample[8] = accelerationData[2];
        lastGyroIndex = sampleIndex;
    }

    /**
     * Kept in geomagneticField as the second vector for SensorManager.getRotationMatrix. Azimuth
     * is computed only while this data is under 100 samples old.
     */
    final void setGravity(float[] gravityData) {
        geomagneticField[0] = gravityData[0];
        geomagneticField[1] = gravityData[1];
        geomagneticField[2] = gravityData[2];
        lastGeomagneticIndex = sampleIndex;
    }

    final void processSample(float[] sample, long timestamp) {
        sampleCount++;
        currentSample[0] = sample[0];
        currentSample[1] = sample[1];
        currentSample[2] = sample[2];

        // The swap reads from the untouched sample, so x and y really exchange. Scaling then
        // multiplies the swapped values by integer per-axis factors.
        if (SystemUtil.getDeviceProfile().isAxisSwapEnabled()) {
            currentSample[0] = sample[1];
            currentSample[1] = sample[0];
        }

        if (SystemUtil.getDeviceProfile().isAxisScalingEnabled()) {
            int[] scalingFactors = SystemUtil.getDeviceProfile().getAxisScaling();
            currentSample[0] *= scalingFactors[0];
            currentSample[1] *= scalingFactors[1];
            currentSample[2] *= scalingFactors[2];
        }

        sampleIndex++;
        // Wraps just short of Integer.MAX_VALUE and zeroes both markers with it, so sampleIndex
        // never overflows and the freshness differences restart from zero.
        if (sampleIndex == 2147483646) {
            sampleIndex = 0;
            lastGyroIndex = 0;
            lastGeomagneticIndex = 0;
        }

        currentSample[3] = 0;
        // Pitch is atan2(-y, sqrt(x²+z²)) and roll is atan2(-x, z), each rounded to whole degrees;
        // for example, (0, -9.81, 0) gives pitch 90.
        float z = (float) Math.sqrt((currentSample[0] * currentSample[0]) + (currentSample[2] * currentSample[2]));
        currentSample[4] = Math.round(Math.toDegrees(Math.atan2((-1 * currentSample[1]), z)));
        currentSample[5] = Math.round(Math.toDegrees(Math.atan2((-1 * currentSample[0]), currentSample[2])));
        int chkRawIndex = Math.abs(sampleIndex - lastGeomagneticIndex);
        // When sensors are disabled or gravity data is stale, slot 3 keeps the 0 set above.
        if (sensorsEnabled && chkRawIndex < 100) {
            float[] transformationData = {currentSample[0], currentSample[1], currentSample[2]};
            SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, transformationData, geomagneticField);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            currentSample[3] = Math.round(Math.toDegrees(orientationAngles[0]));
        }

        stabilizedOutput = stabilized;
        int chkAccIndex = Math.abs(sampleIndex - lastGyroIndex);
        // When stabilization was not requested or acceleration data is over 100 samples old, this
        // falls back to radians of azimuth, doubled pitch and roll, and marks the sample unstable.
        if (!stabilized || chkAccIndex > 100) {
            currentSample[6] = (float) Math.toRadians(currentSample[3]);
            currentSample[7] = (float) Math.toRadians(currentSample[4] * 2);
            currentSample[8] = (float) Math.toRadians(currentSample[5]);
            stabilizedOutput = false;
        }

        // Every 50th sample lands in the ring, so the 12 slots span the last 600 samples.
        if (sampleIndex % 50 == 0) {
            pitchHistory[historyIndex] = currentSample[4];
            rollHistory[historyIndex] = currentSample[5];
            historyIndex = (historyIndex + 1) % (360 / 30);
        }

        // After release the queue is null, so samples are still processed but no longer queued.
        if (dataQueue != null) {
            dataQueue.enqueueSample(currentSample, timestamp);
        }
    }

    final boolean isStabilized() {
        return stabilizedOutput;
    }

    /**
     * Drains any queued records into scratch arrays, then drops the queue. Exceptions are only
     * printed.
     */
    final void release() {
        try {
            if (dataQueue != null) {
                while (dataQueue.size() > 0) {
                    float[] sampleData = new float[9];
                    long[] timeStamp = new long[1];
                    try {
                        dataQueue.dequeueSample(sampleData, timeStamp);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                dataQueue = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void uploadFileInfo(final Context context,
                             final String endPoint,
                             final LMFileInfo fileInfo,
                             final ContextUploadCallback callback) {
        // The file info is attached to the builder, and the callback receives the upload result.
        new RequestBuilder(endPoint, context)
                .setFileInfo(fileInfo)
                .uploadFile(callback);
    }

    static void downloadFileAsync(Context context, String url, File dest, DownloadListener listener) {
        BackgroundExecutor.execute(() ->
                downloadFile(context, url, dest, listener)
        );
    }

    /**
     * Downloads into the firmware directory under dest's file name, then renames the result onto
     * dest. Any exception, including a failed rename, ends in onDownloadFailed instead of
     * onDownloadComplete.
     */
    static void downloadFile(final Context context,
                             final String url,
                             final File dest,
                             final DownloadListener listener) {
        try {
            int count;
            // On API 19 and lower, a TlsSocketFactory becomes the process-wide default for
            // HttpsURLConnection. A failure to install it is logged and the download continues.
            if (Build.VERSION.SDK_INT <= 19) {

                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    SystemUtil.getStackTrace(e);
                }
            }
            URL image = new URL(url);
            URLConnection urlConnection = image.openConnection();
            urlConnection.connect();

            // might be -1: server did not report the length
            int fileLength = urlConnection.getContentLength();

            //Get input stream
            InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 8192);

            //Folder to store firmware
            File firmwareDir = SystemUtil.getFirmwareDir(context);
            File outputFile = new File(firmwareDir.getAbsolutePath() + File.separator + dest.getName());

            OutputStream output = null;
            try {
                //Get output stream
                output = new FileOutputStream(outputFile);

                long total = 0;
                byte data[] = new byte[1024];
                // Starting at -10 makes the first chunk always report, and later reports fire only
                // when the percentage rises. For example, a 4096-byte body read in 1024-byte
                // chunks reports 25, 50, 75 and 100.
                int percentage = -10;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    int progress = (int) (total * 100 / fileLength);
                    if (progress - percentage > 0) {
                        listener.onProgressChanged(progress);
                        percentage = progress;
                    }
                    // writing data to file
                    output.write(data, 0, count);
                }

                //flush output stream
                output.flush();
            } finally {
                //Close output and input streams
                try {
                    // The nested finally closes the input even if closing the output throws.
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    input.close();
                }
            }
            if (!outputFile.renameTo(dest)) {
                throw new IOException("unable to move downloaded file");
            }

            listener.onDownloadComplete();
        } catch (Exception e) {
            SystemUtil.getStackTrace(e);
            listener.onDownloadFailed();

        }
    }

    @Deprecated
    static void postRequest(final Context context,
                            final String endPoint,
                            final String data,
                            final ResponseListener callback) {
        // Each deprecated wrapper builds a RequestBuilder and sends it asynchronously, so the
        // listener receives the result later.
        sendRequest(context, "POST", endPoint, data, callback);
    }

    @Deprecated
    static void putRequest(Context context, String endPoint, String data, ResponseListener listener) {
        sendRequest(context,"PUT", endPoint, data, listener);
    }

    @Deprecated
    static void sendRequest(final Context context,
                            final String method,
                            final String endPoint,
                            final String data,
                            final ResponseListener listener) {
        new RequestBuilder(endPoint, context)
                .setMethod(method)
                .setBody(data)
                .sendAsync(listener);
    }

    @Deprecated
    static void sendRequestWithFlag(final Context context,
                                    final String endPoint,
                                    final ResponseListener listener,
                                    final boolean encrypt) {
        // Unlike sendRequest, this sets neither method nor body; only the encrypt flag is added.
        new RequestBuilder(endPoint, context)
                .setEncrypt(encrypt)
                .sendAsync(listener);
    }

    static String getApiBaseUrl(Context context) {
        // A non-null lm_web_api_url preference overrides everything. Otherwise endpoint 1 picks
        // beta and 0 picks QA. Any other value picks the EU host when the region id is 4, and the
        // default host otherwise.
        String urlOverride = PrefsStore.getString(context, "lm_web_api_url", null);
        if (urlOverride != null) {
            return urlOverride;
        }
        switch (PrefsStore.getWebApiEndpoint(context)) {
            case 1:
                return "https://api-beta.fleetcam.example/v1/";
            case 0:
                return "https://api-qa.fleetcam.example/v1/";
            default:
                if (PrefsStore.getRegionId(context) == 4) {
                    return "https://api-eu.fleetcam.example/v1/";
                } else {
                    return "https://api.fleetcam.example/v1/";
                }
        }
    }

    @NonNull
    static String readResponseBody(HttpURLConnection connection) {
        String responseString;
        try {
            String encResponse = SystemUtil.readStream(connection.getInputStream());
            if (encResponse == null) {
                throw new IOException("unable to read input stream");
            }

            byte[] decrypted = null;
            boolean isEncResponse = Objects.equals(connection.getHeaderField("X-Response-Encrypted"), "true");
            if (isEncResponse) {
                String host = connection.getURL().getHost();
                final boolean useDev = host.contains("api-dev");
                JSONObject encJson = new JSONObject(encResponse);
                String iv = encJson.getString("iv");
                String encData = encJson.getString("encrypted");
                byte[] ivBytes = Base64.decode(iv, 0);
                byte[] encBytes = Base64.decode(encData, 0);
                // The output buffer is sized to the ciphertext and trimmed to the returned length;
                // zero or less means failure.
                decrypted = new byte[encBytes.length];
                int decSize = NativeLMLibFunc.performWebDecrypt(encBytes, encBytes.length, decrypted, decrypted.length, ivBytes, (byte) (useDev ? 1 : 0));
                if (decSize <= 0) {
                    throw new CryptoException("failed to decrypt data");
                }
                decrypted = Arrays.copyOf(decrypted, decSize);
            } else if (Objects.equals(connection.getHeaderField("X-Response-Encrypted-2"), "true")) {
                byte[] encBytes = Base64.decode(encResponse, 0);
                decrypted = AdasEngine.decryptBytes(encBytes);
            }

            // X-Response-gzipped is honoured only for decrypted bytes.
            if ("true".equalsIgnoreCase(connection.getHeaderField("X-Response-gzipped")) && decrypted != null) {
                responseString = SystemUtil.gunzip(decrypted);
            } else if (decrypted != null) {
                responseString = new String(decrypted, Charset.defaultCharset());
            } else {
                responseString = encResponse;
            }
        } catch (Exception e) {
            // Any failure falls back to the error stream, including error statuses where
            // getInputStream throws, and a null or unreadable body becomes an empty string.
            SystemUtil.getStackTrace(e);
            try {
                String errorStream = SystemUtil.readStream(connection.getErrorStream());
                responseString = Objects.toString(errorStream, "");
            } catch (IOException ex) {
                ex.printStackTrace();
                responseString = "";
            }
        }
        return responseString;
    }

    /**
     * Runs one request synchronously and always returns a result. When the connection or write
     * fails before a status arrives, that result is status 0 with the exception message. Both the
     * request and the response are logged, and the connection is disconnected in finally.
     */
    static GenerateVideo executeRequest(final RequestBuilder request) {
        String summary = "Request="+request.hashCode()+", url=" +
                request.getUrl() + ", method=" +
                request.getMethod();
        String bodyString =  summary + ", body=" + request.getBody();
        AppLogger.logError("HTTPClient", "SEND", bodyString);

        HttpURLConnection connection= null;
        String responseString = "";
        int responseCode = 0;

        try {

            if (Build.VERSION.SDK_INT <= 19) {

                try {
                    HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    SystemUtil.getStackTrace(e);
                }
            }
            connection = (HttpURLConnection) request.buildNormalizedUrl().openConnection();
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setConnectTimeout(request.getTimeoutMs());

            // On API 19 and lower, PATCH goes out as POST with X-HTTP-Method-Override. setMethod
            // changes the request object itself, so the later GET checks and the logs see POST.
            if (request.getMethod().equals("PATCH")
                    && Build.VERSION.SDK_INT <= 19) {
                request.setMethod("POST");
                connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            }
            connection.setRequestMethod(request.getMethod());
            String deviceId = SystemUtil.getDeviceId(request.getContext());
            connection.setRequestProperty("device-id", deviceId);
            // Hook headers are set first and then the request's own headers, which replace any
            // header of the same name.
            request.getCallbacks().populateAllHeaders(request, connection);

            for (String key : request.getHeaders().keySet()) {
                connection.setRequestProperty(key, request.getHeaders().get(key));
            }

            connection.setDoOutput(!request.getMethod().equals("GET"));
            connection.setDoInput(true);
            // Every header must be set before getOutputStream, which opens the connection. The
            // body is encoded with the platform default charset and always labelled as JSON.
            if (!request.getMethod().equals("GET")) {
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream os = connection.getOutputStream();
                byte[] writeBytes = request.getBody().getBytes();
                String.format("SEND: id:%s, data length:%s", request.hashCode(), writeBytes.length);
                os.write(writeBytes);
            }

            connection.connect();
            responseCode = connection.getResponseCode();
            // A 401 is only logged; the body is still read and returned with the code.
            if (responseCode == 401) {
                AppLogger.logErrorLine("Authentication failed!, Check your keyId and key");
            }
            responseString = readResponseBody(connection);

        } catch (Exception e) {
            SystemUtil.getStackTrace(e);
            responseString = e.getMessage();
        } finally {
            logHttpResponse(request, responseCode, responseString);

            if (connection != null) {
                connection.disconnect();
            }
        }

        return new GenerateVideo(responseCode, responseString);
    }

    private static void logHttpResponse(RequestBuilder request, int responseCode, String responseString) {
        String summary = "request="+request.hashCode()+", status=" + responseCode;
        String bodyString =  summary + ", response=" + responseString;
        AppLogger.logError("HTTPClient", "logHTTPResponse", bodyString);
    }

}
