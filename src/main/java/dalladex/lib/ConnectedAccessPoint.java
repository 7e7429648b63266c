/*
 * Request and response payloads for reporting an access-point connection: the request carries
 * whether a connection exists and its SSID, and the response holds a single boolean. The
 * no-argument constructors marked @JsonCreator let Jackson build instances.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

class ConnectedAccessPoint {
    static class Response {
        boolean value;

        @JsonCreator
        Response() {}

        Response(boolean value) {
            this.value = value;
        }
    }

    static class Request extends BaseRequest {
        boolean isConnected;
        @Nullable
        String SSID;

        Request(boolean isConnected, @Nullable String SSID) {
            this.isConnected = isConnected;
            this.SSID = SSID;
        }

        @JsonCreator
        Request() {}

        /**
         * Two requests are equal when their connection flags match and their SSIDs are equal or
         * both null; instanceof lets subclass instances compare equal, and hashCode uses the same
         * two fields.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            Request that = (Request) o;
            return isConnected == that.isConnected &&
                    Objects.equals(SSID, that.SSID);
        }

        @Override
        public int hashCode() {
            return Objects.hash(isConnected, SSID);
        }
    }
}
