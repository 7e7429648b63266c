/*
 * Base for network calls that request upload links for a list of files. A successful response is
 * parsed into a map of file name to upload URL and handed to the subclass through
 * onLinksGenerated. A failure records every requested file as a failed request with the status
 * code. A success whose body cannot be parsed is passed on as a failure.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.CallSuper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class ResponseHandler extends NetworkTimeoutOperation {
    private List<LMFileInfo> requests;
    private Context context;
    private DataAccessObject dao;

    ResponseHandler(List<LMFileInfo> requests, Context context) {
        this.requests = requests;
        this.context = context;
        this.dao = AppDatabase.getDataAccessObject(context);
    }

    final List<LMFileInfo> getRequests() {
        return requests;
    }

    final Context getContext() {
        return context;
    }

    @Override
    void onSuccess(int i, String response) {
        try {
            JSONArray urls = new JSONObject(response).getJSONArray("urls");
            String fileName;
            Map<String, String> uploadData = new HashMap<>();

            // For a body {"urls":[{"fileName":"a.mp4","url":"u1"}]} the map sends a.mp4 to u1 and
            // any failed-request record for a.mp4 is deleted; a repeated file name keeps the last
            // URL.
            for (int j = 0; j < urls.length(); j++) {
                JSONObject serverResponse = urls.getJSONObject(j);
                fileName = serverResponse.getString("fileName");
                String uploadUrl = serverResponse.getString("url");
                uploadData.put(fileName, uploadUrl);
                dao.deleteFailedRequest(fileName);
            }
            onLinksGenerated(uploadData);
        } catch(JSONException e) {
            e.printStackTrace();
            this.onFailure(i, response);
        }
    }

    /**
     * Receives the generated links from the server response.
     * @param links upload urls keyed by file name
     */
    abstract void onLinksGenerated(Map<String, String> links);

    @Override
    @CallSuper
    void onFailure(int statusCode, String responseBody) {
        // Subclasses must call this through super, as @CallSuper asks, or failed requests stop
        // being recorded.
        for (LMFileInfo request: requests) {
            addOrUpdateFailedRequest(request.fileName, statusCode, context);
        }
    }
}
// end class ResponseHandler
