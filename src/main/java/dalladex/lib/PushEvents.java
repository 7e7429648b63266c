/*
 * Defines the Jackson-bound request and response shapes for pushing trip data, events, trip
 * attributes and route file info.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.validation.constraints.NotNull;

final class PushEvents {

    /**
     * Carries the lists and arrays given to its constructor; header fields come from HeaderHolder.
     */
    static class Request extends HeaderHolder{
        List<TripData> tripDataList;

        Event[] events;

        TripAttribute[] attributes;
        List<RouteFileInfo> routeFileInfoList;

        // No-arg constructor required by Jackson
        @JsonCreator private Request() {
        }

        Request(List<TripData> tripDataList, Event[] events, TripAttribute[] attributes, List<RouteFileInfo> routeFileInfoList) {
            this.tripDataList = tripDataList;
            this.events = events;
            this.attributes = attributes;
            this.routeFileInfoList = routeFileInfoList;
        }
    }

    static class TripData {
        /**
         * Required for Jackson and NotNull for bean validation, so a TripData without a trip is
         * rejected wherever those checks run.
         */
        @JsonProperty(required = true) @NotNull
        Trip trip;
        boolean shouldUpload;
        boolean shouldDoContinuousUpdate;

        /**
         * Package-visible, unlike the other Jackson constructors, so package code can also create
         * an empty TripData.
         */
        @JsonCreator TripData() {
        }

        TripData(Trip trip, boolean shouldUpload, boolean shouldDoContinuousUpdate) {
            this.trip = trip;
            this.shouldUpload = shouldUpload;
            this.shouldDoContinuousUpdate = shouldDoContinuousUpdate;
        }
    }

    static class Response {
        boolean pushed;

        @JsonCreator private Response() {}

        Response(boolean pushed) {
            this.pushed = pushed;
        }
    }
}
