/*
 * Request and reply bodies for a sync call. The request adds an enabled flag, fleet and driver
 * ids, a synced event list and client files to what HeaderHolder holds. The reply holds only a
 * success flag.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

final class SyncData2 {
    static class Request extends HeaderHolder {
        @JsonCreator
        Request() {
            // Required by Jackson.
        }

        boolean enabled;

        @Nullable String fleetId;
        @Nullable String driverId;
        @Nullable List<String> syncedEventList;
        @Nullable List<ClientFile> clientFiles;
    }

    static class Response {
        @JsonCreator
        private Response() {
            // Required by Jackson.
        }

        Response(boolean success) {
            this.success = success;
        }

        boolean success;
    }
}
