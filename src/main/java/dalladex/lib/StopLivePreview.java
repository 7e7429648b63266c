/*
 * Holds the messages for stopping a live preview: the request carries an epoch-millisecond time,
 * and the response carries one too, plus whether a live preview was stopped.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

final class StopLivePreview {
    static class Response {
        //Epoch time in millis
        long currentTimeMillis;
        //Was a live preview stopped?
        boolean stoppedLivePreview;

        @JsonCreator
        private Response() {
        }

        public Response(long currentTimeMillis, boolean stoppedLivePreview) {
            this.currentTimeMillis = currentTimeMillis;
            this.stoppedLivePreview = stoppedLivePreview;
        }
    }

    static class Request extends HeaderHolder {
        //Epoch time in millis
        long currentTimeMillis;

        @JsonCreator
        Request() {
        }

        public Request(long currentTimeMillis) {
            this.currentTimeMillis = currentTimeMillis;
        }
    }
}
