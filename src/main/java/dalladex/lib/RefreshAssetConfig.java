/*
 * Holds the request and response bodies for an asset config refresh. The request adds fleet and
 * asset ids to HeaderHolder; the response holds an updated flag and an error code. Jackson builds
 * both through the no-argument @JsonCreator constructors.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

final class RefreshAssetConfig {
    static class Request extends HeaderHolder {
        String fleetId;
        String assetId;

        @JsonCreator
        private Request() {}

        Request(final String fleetId, final String assetId) {
            this.fleetId = fleetId;
            this.assetId = assetId;
        }
    }

    static class Response {
        boolean isConfigUpdated;
        int errorCode;

        @JsonCreator
        Response() {}

        Response(boolean isConfigUpdated, int errorCode) {
            this.isConfigUpdated = isConfigUpdated;
            this.errorCode = errorCode;
        }
    }
}
