/*
 * Builds a fresh UpdateDeviceConfiguration2 request on each call from values saved in preferences
 * plus the access points stored in the database, for sending to the camera.
 */
package dalladex.lib;

import android.content.Context;

final class DeviceConfigRequestFactory {
    private final Context context;

    DeviceConfigRequestFactory(Context context) {
        this.context = context;
    }

    final UpdateDeviceConfiguration2.Request buildRequest() {
        UpdateDeviceConfiguration2.Request request = new UpdateDeviceConfiguration2.Request();

        request.volume = PrefsStore.getIntOrNull(context, "smartcam_volume2");
        request.irLEDConfig = PrefsStore.getString(context, "smartcam_IRLEDConfig2", null);
        // Access points come from the database rather than preferences, so the request carries the
        // whole stored list.
        request.accessPoints = AppDatabase.getDataAccessObject(context).getAllAccessPoints();

        request.disableTransferThroughCompanion =
                PrefsStore.getBooleanOrNull(context, "smartcam_disableTransferThroughCompanion");

        request.enableLongExposure = PrefsStore.getBooleanOrNull(context, "smartcam_enableLongExposure2");
        // Expiry days falls back to 0 when the preference is unset, while volume and the boolean
        // settings come from the OrNull readers.
        request.expiryDays = PrefsStore.getInt(context, "data_expiry_days", 0);

        request.notificationLEDConfiguration = PrefsStore.getObject(context, "smartcam_notificationLEDConfiguration", NotificationLEDConfiguration.class);
        request.autoTripStartParameters = PrefsStore.getObject(context, "smartcam_autoTripStartParameters", TripStartParametersBuilder.class);

        request.persistDriver = PrefsStore.getBooleanOrNull(context, "smartcam_persistDriver2");

        return request;
    }

}
