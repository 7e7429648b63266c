package dalladex.lib;

import android.content.Context;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * The SDK's backend calls. The HTTP helpers themselves live in SensorFusion; each member hands on
 * to its twin there.
 */
final class ApiClient {

    static String getApiBaseUrl(Context context) {
        return SensorFusion.getApiBaseUrl(context);
    }

    static void postRequest(Context context, String endPoint, String data, ResponseListener callback) {
        SensorFusion.postRequest(context, endPoint, data, callback);
    }

    static void sendRequestWithFlag(Context context, String endPoint, ResponseListener listener, boolean encrypt) {
        SensorFusion.sendRequestWithFlag(context, endPoint, listener, encrypt);
    }

    static void uploadFileInfo(Context context, String endPoint, LMFileInfo fileInfo, ContextUploadCallback callback) {
        SensorFusion.uploadFileInfo(context, endPoint, fileInfo, callback);
    }

    static void downloadFileAsync(Context context, String url, File dest, DownloadListener listener) {
        SensorFusion.downloadFileAsync(context, url, dest, listener);
    }

    static GenerateVideo executeRequest(RequestBuilder request) {
        return SensorFusion.executeRequest(request);
    }

    static String readResponseBody(HttpURLConnection connection) {
        return SensorFusion.readResponseBody(connection);
    }
}
