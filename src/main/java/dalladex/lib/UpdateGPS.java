/*
 * Request and response pair for a GPS update. Request inherits its header from HeaderHolder and
 * adds data mode, latitude, longitude, bearing, speed, trip distance and speed source. Response
 * carries a single boolean. Each has a no-argument @JsonCreator constructor that Jackson can use
 * when deserializing, plus a full constructor for building instances in code.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

class UpdateGPS {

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

        int dataMode;

        double latitude;

        double longitude;

        double bearing;

        float speed;

        float tripDistanceInkm;

        int speedSource;

        Request(int dataMode, double latitude, double longitude, double bearing, float speed, float tripDistanceInkm, int speedSource) {
            this.dataMode = dataMode;
            this.latitude = latitude;
            this.longitude = longitude;
            this.bearing = bearing;
            this.speed = speed;
            this.tripDistanceInkm = tripDistanceInkm;
            this.speedSource = speedSource;
        }
        @JsonCreator
        Request(){}
    }
}
