package dalladex.lib;

/**
 * Retry schedule of failed backend requests (NetworkOperation.addOrUpdateFailedRequest) and the
 * reason reported with a postponed sync (DataSyncStatusManager).
 */
final class RetryPolicy {

    // Delay before the next attempt, indexed by the number of failed attempts so far. The request
    // is dropped once its attempt count reaches the length.
    private static final int[] SERVER_ERROR_BACKOFF = new int[]
            {
                    0, // dummy value, the count is at least 1 here
                    60000, // failed once, wait a minute
                    300000, // wait 5 minutes
                    1200000, // wait 20 minutes
                    3600000, // wait an hour
                    18000000, 18000000, 18000000, 86400000, 86400000 // wait 5 hours, then a day
            };
    // A request the server refused is tried twice more, then dropped.
    private static final int[] CLIENT_ERROR_BACKOFF = new int[]{0, 300000, 18000000};

    static int[] getBackoffIntervals(int responseCode) {
        boolean refused = responseCode >= 400 && responseCode < 500
                && responseCode != 408 && responseCode != 429;
        return refused ? CLIENT_ERROR_BACKOFF : SERVER_ERROR_BACKOFF;
    }

    static String getErrorMessage(int responseCode) {
        if (responseCode == 401 || responseCode == 403) {
            return "Authentication failed (" + responseCode + "), check the keyId and key";
        } else if (responseCode >= 500) {
            return "Server error (" + responseCode + ")";
        } else if (responseCode >= 400) {
            return "Request refused (" + responseCode + ")";
        }
        return "Data sync postponed";
    }
}
