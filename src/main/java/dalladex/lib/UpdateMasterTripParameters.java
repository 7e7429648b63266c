/*
 * Request and response pair for updating trip parameters. The request holds a HeaderHolder header
 * and a nullable TripStartParametersBuilder, and the response holds one boolean, with no-argument
 * @JsonCreator constructors for Jackson.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

class UpdateMasterTripParameters {

    static class Response {
        boolean value;

        Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        Response() {
        }
    }

    static class Request extends HeaderHolder {

        @Nullable
        TripStartParametersBuilder builder;

        @JsonCreator
        Request() {
        }

    }
}
