package dalladex.lib;

import android.content.Context;

/**
 * Posts a JSON body to the SDK's backend; hands on to SensorFusion's helpers.
 */
final class HttpHelper {

    static String getBaseUrl(Context context) {
        return SensorFusion.getApiBaseUrl(context);
    }

    static void send(Context context, String url, String body, ResponseListener callback) {
        SensorFusion.postRequest(context, url, body, callback);
    }
}
