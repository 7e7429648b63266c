/*
 * Stand-in for the analytics SDK's entry point (sdk.insert.io.Insert), which no registry serves:
 * only the members the app calls. It keeps what it is given and sends nothing anywhere.
 */
package sdk.insert.io;

import android.app.Application;

import java.util.Map;

public class Insert {
    private static String apiKey;
    private static InsertInitParams initParams;

    public static void initSDK(Application application, String key, String appName, InsertInitParams params) {
        apiKey = key;
        initParams = params;
    }

    public static class InsertInitParams {
        private String visitorId;
        private String accountId;
        private Map<String, String> userData;

        public void setVisitorId(String visitorId) { this.visitorId = visitorId; }
        public void setAccountId(String accountId) { this.accountId = accountId; }
        public void setUserData(Map<String, String> userData) { this.userData = userData; }
    }
}
