package dalladex.lib;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Smartcam API. The static helpers store smartcam settings and announce changes through local broadcasts.
 */
public interface SmartCamera extends LMCamera {

  String TAG = "SmartCamera";

  /**
   * Adds wifi access point details to database and broadcasts action_smartcam_access_point_added.
   *
   * @param context The context
   * @param ssid Case sensitive SSID
   * @param password Password of the hotspot
   */
  static void addAccessPoint(Context context, String ssid, String password) {

    SystemUtil.requireNonNull(context, "Context cannot be null");
    SystemUtil.requireNotEmpty(ssid, "SSID cannot be null or empty");
    SystemUtil.requireNotEmpty(password, "password cannot be null or empty");

    SampleQueue.post(() -> {
      WIFIAccessPoint wifiAccessPoint = new WIFIAccessPoint(ssid, password, SystemUtil.getAdjustedTime());
      AppLogger.getInstance(context).logToFile(TAG, "addAccessPoint", wifiAccessPoint.toString());

      AppDatabase.getDataAccessObject(context).insertAccessPoint(wifiAccessPoint);

      LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_access_point_added"));
    });
  }

  /**
   * Removes the access point
   *
   * @param context The context
   * @param ssid Case sensitive SSID
   */
  static void removeAccessPoint(Context context, String ssid) {

    SystemUtil.requireNonNull(context, "Context cannot be null");
    SystemUtil.requireNotEmpty(ssid, "SSID cannot be null or empty");

    SampleQueue.post(() -> {

      AppLogger.getInstance(context).logToFile(TAG, "removeAccessPoint", ssid);

      AppDatabase.getDataAccessObject(context).deleteAccessPointsBySsid(ssid);
    });
  }

  /**
   * Sets whether data transfer through the companion app is disabled. Passing null clears the setting.
   *
   * @param context           The context
   * @param enableTransferMode Value stored for the setting
   */
  static void setDisableDataTransferThroughCompanion(Context context, @Nullable Boolean enableTransferMode) {
    SystemUtil.requireNonNull(context, "Context cannot be null");

    AppLogger.getInstance(context).logToFile(TAG, "setDisableDataTransferThroughCompanion", String.valueOf(enableTransferMode));

    if (enableTransferMode == null) {
      PrefsStore.remove(context, "smartcam_disableTransferThroughCompanion");
    } else {
      PrefsStore.putBoolean(context, "smartcam_disableTransferThroughCompanion", enableTransferMode);
    }

    LMLocalBroadcast.getInstance(context).sendAction("action_smartcam_data_transfer_mode_changed");

  }

  /**
   * Enables long exposure for the smartcam
   *
   * @param context The context
   * @param enable Enable long exposure?
   */
  static void setLongExposure(Context context, @Nullable Boolean enable) {

    SystemUtil.requireNonNull(context, "Context cannot be null");

    AppLogger.getInstance(context).logToFile(TAG, "setLongExposure", "enable=" + enable);

    if (enable == null) {
      PrefsStore.remove(context, "smartcam_enableLongExposure2");
    } else {
      PrefsStore.putBoolean(context, "smartcam_enableLongExposure2", enable);
    }

    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_enable_long_exposure"));
  }

  static void getAddedAccessPoints(Context context, Consumer<List<WIFIAccessPoint>> callback) {

    SystemUtil.requireNonNull(context, "Context cannot be null");
    final Context appContext = context.getApplicationContext();

    SampleQueue.post(new Runnable() {
      @Override
      public final void run() {

        final List<WIFIAccessPoint> accessPoints = AppDatabase.getDataAccessObject(appContext).getAllAccessPoints();

        SystemUtil.postToMain(() -> callback.accept(accessPoints));
      }

    }
    );
  }

  /**
   * Sets the volume of the smartcam
   *
   * @param context     The context
   * @param newVolume Range is between 0 and 15 inclusively
   */
  static void setVolume(Context context, @Nullable Integer newVolume) {

    SystemUtil.requireNonNull(context, "Context cannot be null");

    AppLogger.getInstance(context).logToFile(TAG, "setVolume", "Volume=" + newVolume);

    if (newVolume == null) {
      PrefsStore.remove(context, "smartcam_volume2");
    } else {
      PrefsStore.putInt(context, "smartcam_volume2", SystemUtil.clampInt(newVolume, 0, 15));
    }

    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_volume_changed"));
  }

  /**
   * Sets the IRLED Configuration
   *
   * @param context     The context
   * @param config Use {@link LMConstants.SMARTCAM_IRLEDConfig}
   */
  static void setIRLEDConfiguration(Context context, @Nullable @LMConstants.SMARTCAM_IRLEDConfig String config) {

    SystemUtil.requireNonNull(context, "Context cannot be null");

    AppLogger.getInstance(context).logToFile(TAG, "setIRLEDConfiguration", "config=" + config);

    if (config == null) {
      PrefsStore.remove(context, "smartcam_IRLEDConfig2");
    } else {
      PrefsStore.putString(context, "smartcam_IRLEDConfig2", config);
    }

    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_irled_config_changed"));
  }

  /**
   * Configures the smartcam for automatic trips.
   *
   * @param context The context
   * @param tripStartParameters The trip parameters used by the smartcam while starting the trip
   */
  static void setParamsForAutomaticTrip(Context context, @Nullable TripStartParametersBuilder tripStartParameters) {
    SystemUtil.requireNonNull(context, "Context cannot be null");
    PrefsStore.putObject(context, "smartcam_autoTripStartParameters", tripStartParameters);
    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_automatic_trips_param_changed"));
  }

  /**
   * Sets whether the manager should persist the driver information stored in the cam across trips
   *
   * @param context        The context
   * @param persistDriver True will cause driver to be persisted in the smartcam
   */
  static void persistDriver(Context context, @Nullable Boolean persistDriver) {

    SystemUtil.requireNonNull(context, "Context cannot be null");

    AppLogger.getInstance(context).logToFile(TAG, "persistDriver", "persistDriver=" + persistDriver);

    if (persistDriver == null) {
      PrefsStore.remove(context, "smartcam_persistDriver2");
    } else {
      PrefsStore.putBoolean(context, "smartcam_persistDriver2", persistDriver);
    }

    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_persist_driver_changed"));
  }

  /**
   * Stores the notification LED configuration of the smartcam.
   * @param context The context
   * @param notificationLEDConfiguration The <code>notificationLEDConfiguration</code>
   */
  static void setNotificationLEDConfiguration(final Context context, @Nullable NotificationLEDConfiguration notificationLEDConfiguration) {
    SystemUtil.requireNonNull(context, "Context cannot be null");

    PrefsStore.putObject(context, "smartcam_notificationLEDConfiguration", notificationLEDConfiguration);
    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_notification_led_changed"));
  }

  /**
   * Enables or disables syncing of data in cam.
   * @param context The context
   * @param sync Set to <code>true</code> to enable or <code>false</code> to disable sync.
   * @param fleetId Fleet ID of the vehicle.
   * @param driverId Driver ID of the driver.
   */
  static void syncData(Context context, boolean sync, @Nullable String fleetId, @Nullable String driverId) {
    SystemUtil.requireNonNull(context, "Context cannot be null");

    PrefsStore.putBoolean(context, "smartcam_syncData", sync);
    PrefsStore.putString(context, "smartcam_syncData_fleetId", fleetId);
    PrefsStore.putString(context, "smartcam_syncData_driverId", driverId);

    LMLocalBroadcast.getInstance(context).sendBroadcast(new Intent("action_smartcam_sync_data_changed"));
  }

  long captureEventVideo(CaptureEventVideoRequest captureEventVideoRequest, @Nullable RequestToSmartCamCallback requestToSmartCamCallback);

  long captureImage(CaptureImageRequest captureImageRequest, @Nullable RequestToSmartCamCallback requestToSmartCamCallback);

  long generateEventVideo(CaptureEventVideoRequest captureEventVideoRequest, @Nullable RequestToSmartCamCallback requestToSmartCamCallback);

  void refreshAssetConfig(RefreshConfigSmartCamCallback refreshConfigSmartCamCallback);
}
