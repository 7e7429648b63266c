/*
 * Request and response bodies for changing several device settings in one call. Each section of
 * the request is optional, and a null section means that part is left out. Nested sections marked
 * @Valid are validated together with the request, and the response carries a single boolean.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;

import javax.validation.Valid;
import javax.validation.constraints.PositiveOrZero;

class UpdateDeviceConfiguration {

    static class Request extends HeaderHolder {

        @Valid
        @Nullable
        FleetDetails fleetDetails;

        @Valid
        @Nullable
        DriverDetails driverDetails;

        @Valid
        @Nullable
        SwitchIRLED.Request irLEDConfig;

        @Valid
        @Nullable
        ChangeVolume.Request volumeConfig;

        @Valid
        @Nullable
        UpdateVehicleConfiguration.Request vehicleConfig;

        @Valid
        @Nullable
        ConfigureDataTransfer.Request configureDataTransfer;

        @Valid
        @Nullable
        UpdateAudioAlertsConfiguration.Request audioAlertsConfiguration;

        @Nullable
        Boolean enableLongExposure;

        @Nullable
        Boolean disableAllMediaInscriptions;

        /**
         * Bean Validation accepts null here, so only a negative number fails PositiveOrZero.
         */
        @PositiveOrZero
        @Nullable
        Integer expiryDays;

        /**
         * The boolean and int parameters are boxed, so an object built here always has
         * enableLongExposure, disableAllMediaInscriptions and expiryDays set, while one read from
         * JSON may leave them null. In the parameter list the audio alert section comes after the
         * two booleans, not in field order.
         */
        public Request(@Nullable FleetDetails fleetDetails, @Nullable DriverDetails driverDetails, SwitchIRLED.Request irLEDConfig, ChangeVolume.Request volumeConfig, UpdateVehicleConfiguration.Request vehicleConfig, @Nullable ConfigureDataTransfer.Request configureDataTransfer, boolean enableLongExposure, boolean disableAllMediaInscriptions, @Nullable UpdateAudioAlertsConfiguration.Request audioAlertsConfiguration, int expiryDays) {
            this.fleetDetails = fleetDetails;
            this.driverDetails = driverDetails;
            this.irLEDConfig = irLEDConfig;
            this.volumeConfig = volumeConfig;
            this.vehicleConfig = vehicleConfig;
            this.configureDataTransfer = configureDataTransfer;
            this.audioAlertsConfiguration = audioAlertsConfiguration;
            this.enableLongExposure = enableLongExposure;
            this.disableAllMediaInscriptions = disableAllMediaInscriptions;
            this.expiryDays = expiryDays;
        }

        @JsonCreator
        Request() {}

    }

    static class Response {

        boolean value;

        Response(boolean value) {
            this.value = value;
        }

        @JsonCreator
        Response() {}
    }
}
