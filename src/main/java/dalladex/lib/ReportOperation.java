package dalladex.lib;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that treats a response carrying an "errors" array as a failure
 * and records the outcome for the request through {@link PrefsStore}
 */
abstract class ReportOperation extends NetworkTimeoutOperation {
    /**
     * Url of the request
     */
    private String url;

    /**
     * Payload associated with request
     */
    private String payload;

    /**
     * Context used to store the outcome
     */
    private Context context;

    ReportOperation(Context context, String url, String payload) {
        this.context = context;
        this.url = url;
        this.payload = payload;
    }

    @Override
    void onSuccess(int responseCode, String response) {
        try {
            JSONObject errorResponse = new JSONObject(response);
            JSONArray errors = errorResponse.optJSONArray("errors");

            if (errors == null || errors.length() == 0) {
                reportSuccess();
            } else {
                reportFailure(200);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            reportFailure(200);
        }
    }

    @Override
    void onFailure(int responseCode, String response) {
        if (responseCode == 0) {
            onNetworkError(responseCode);
            return;
        }

        reportFailure(responseCode);
    }

    void reportSuccess() {
        PrefsStore.putValidity(context, url, payload ,true);
    }

    void reportFailure(int responseCode) {
        PrefsStore.putValidity(context, url, payload, false);
    }

    abstract void onNetworkError(int responseCode);
}
