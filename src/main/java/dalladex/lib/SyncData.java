/*
 * Deprecated payloads for one sync exchange. The request sends a fleet id, a driver id, the ids of
 * synced events and a list of client files. The response reports success along with
 * pendingFileCount and pendingEventCount.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Deprecated
final class SyncData {
    static class Response {
        boolean success;
        int pendingFileCount;
        int pendingEventCount;

        @JsonCreator
        private Response() {
        }

        Response(boolean success, int pendingFileCount, int pendingEventCount) {
            this.success = success;
            this.pendingFileCount = pendingFileCount;
            this.pendingEventCount = pendingEventCount;
        }
    }

    static class Request extends HeaderHolder {

        /**
         * When Bean Validation runs, the fleet and driver ids must be non-null and must contain
         * more than whitespace.
         */
        @NotBlank
        @NotNull
        String fleetId;

        @NotBlank
        @NotNull
        String driverId;

        @Valid
        @NotNull
        List<String> syncedEventList;
        @Valid
        @NotNull
        List<ClientFile> clientFiles;

        @JsonCreator
        private Request() {
        }

        Request(String fleetId, String driverId, List<String> syncedEventList, List<ClientFile> clientFiles) {
            this.fleetId = fleetId;
            this.driverId = driverId;
            this.syncedEventList = syncedEventList;
            this.clientFiles = clientFiles;
        }

        @Override
        public String toString() {
            return "Request{" +
                    "fleetId='" + fleetId + '\'' +
                    ", driverId='" + driverId + '\'' +
                    ", syncedEventList=" + syncedEventList +
                    '}';
        }
    }
}
