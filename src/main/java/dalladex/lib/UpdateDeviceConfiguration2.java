/*
 * Request and response bodies for a flatter device configuration update in which every field is
 * nullable, so a null field means that setting is absent. The request has only the implicit
 * no-argument constructor, and its auto trip start options reuse TripStartParametersBuilder.
 * Unlike the other responses here, this response extends HeaderHolder.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

class UpdateDeviceConfiguration2 {

    static class Request extends HeaderHolder {

        @Nullable
        String irLEDConfig;

        @Nullable
        Integer volume;

        @Nullable
        List<WIFIAccessPoint> accessPoints;

        @Nullable
        Boolean disableTransferThroughCompanion;

        @Nullable
        NotificationLEDConfiguration notificationLEDConfiguration;

        @Nullable
        Boolean enableLongExposure;

        @Nullable
        Boolean persistDriver;

        @Nullable
        TripStartParametersBuilder autoTripStartParameters;

        @Nullable
        Integer expiryDays;
    }

    static class Response extends HeaderHolder {

        boolean value;

        Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        Response() {}
    }
}
