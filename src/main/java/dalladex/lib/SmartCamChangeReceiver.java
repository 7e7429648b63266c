/*
 * Keeps a connected SmartCam in step with local settings. On creation it queues four tasks on the
 * given Handler, in order: registering for local broadcasts, then pushing the full device
 * configuration, the driver and the sync-data settings. Later broadcasts are re-posted to the same
 * Handler, so every push runs on that one thread. stop() marks the receiver stopped before
 * unregistering it on that thread.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

final class SmartCamChangeReceiver extends BroadcastReceiver {
  private final Context context;
  private final Handler handler;
  private SmartCamConnection connection;
  private DeviceConfigRequestFactory configProvider;
  /**
   * Volatile because stop() may be called from another thread; dispatchIntent checks it, so
   * intents already queued when stop() runs are dropped.
   */
  private volatile boolean stopped = false;

  SmartCamChangeReceiver(Context context, Handler handler,
    SmartCamConnection connection) {
    this.context = context;
    this.handler = handler;
    configProvider = new DeviceConfigRequestFactory(context);
    this.connection = connection;
    handler.post(() -> registerReceiver(context));
    handler.post(this::updateDeviceConfig);
    handler.post(this::updateDriver);
    handler.post(this::syncData);
  }

  private void registerReceiver(Context context) {
    LMLocalBroadcast localBroadcast = LMLocalBroadcast.getInstance(
      context);
    IntentFilter filter = new IntentFilter();
    // Driver and sync-data actions get their own handling in dispatchIntent; every other action
    // listed here triggers a full device configuration push.
    filter.addAction("action_driver_details_changed");
    filter.addAction("action_smartcam_persist_driver_changed");
    filter.addAction("action_smartcam_automatic_trips_param_changed");
    filter.addAction("action_smartcam_notification_led_changed");
    filter.addAction("action_smartcam_volume_changed");
    filter.addAction("action_smartcam_enable_long_exposure");
    filter.addAction("action_smartcam_irled_config_changed");
    filter.addAction("action_smartcam_access_point_added");
    filter.addAction("action_smartcam_data_transfer_mode_changed");
    filter.addAction("action_smartcam_sync_data_changed");
    localBroadcast.registerReceiver(this, filter);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    // Dispatch runs on the handler thread rather than the caller's, so it never overlaps the
    // pushes queued in the constructor.
    handler.post(() -> dispatchIntent(context, intent));
  }

  private void syncData() {
    final boolean enabled = PrefsStore.getBoolean(context,
      "smartcam_syncData");
    final String fleetId = PrefsStore.getString(context,
      "smartcam_syncData_fleetId", null);
    final String driverId = PrefsStore.getString(context,
      "smartcam_syncData_driverId", null);
    final SyncData2.Request req = new SyncData2.Request();
    req.enabled = enabled;
    req.fleetId = fleetId;
    req.driverId = driverId;
    // Event ids and client files already stored for this device are attached only when syncing is
    // enabled; when it is disabled they stay unset and only the flag, fleet id and driver id are
    // sent.
    if (req.enabled) {
      req.syncedEventList = AppDatabase.getDataAccessObject(context)
        .getEventIdsByDevice(connection.getId());
      req.clientFiles = AppDatabase.getDataAccessObject(context)
        .getClientFilesByDevice(connection.getId());
    }
    connection.syncData2(req);
  }

  private void updateDriver() {
    final UpdateDriver.Request req = new UpdateDriver.Request();
    req.driverId = PrefsStore.getDriverId(context);
    req.driverName = PrefsStore.getDriverName(context);
    connection.updateDriver(req);
  }

  private void updateDeviceConfig() {
    connection.updateDeviceConfiguration2(configProvider.buildRequest());
  }

  final void stop() {
    stopped = true;
    handler.post(this::unregisterReceiver);
  }

  private void unregisterReceiver() {
    final LMLocalBroadcast localBroadcast = LMLocalBroadcast.getInstance(
      context);
    localBroadcast.unregisterReceiver(this);
  }

  private void dispatchIntent(Context context, Intent intent) {
    if (stopped) {
      return;
    }
    if (intent.getAction() == null) {
      return;
    }
    final String action = intent.getAction();
    switch (action) {
      case "action_driver_details_changed":
        updateDriver();
        break;
      case "action_smartcam_sync_data_changed":
        syncData();
        break;
      default:
        updateDeviceConfig();
        break;
    }
  }
}
