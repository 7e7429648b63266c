/*
 * Request and response bodies for changing the driver: both the id and the name are optional, and
 * the response carries a single boolean.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

class UpdateDriver {

    static class Request extends HeaderHolder {

        @Nullable
        String driverId;

        @Nullable
        String driverName;

        @JsonCreator
        Request() {}
    }

    static class Response {

        boolean value;

        @JsonCreator
        Response() {};

        Response(boolean v) {
            this.value = v;
        }
    }

}
