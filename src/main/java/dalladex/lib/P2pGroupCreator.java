/*
 * Runs a Wi-Fi Direct group owner and keeps it alive. The constructor holds a high-performance
 * Wi-Fi lock and turns Wi-Fi on if it is off. It then opens a P2P channel on a private handler
 * thread and blocks until any earlier group is removed. Next it sets the device name through
 * reflection and registers a broadcast receiver. Device-change broadcasts restore the name and
 * call refreshGroupInfo, which reaches ensureGroupCreated and creates a group when none exists,
 * retrying after failures. Connection broadcasts that report no clients notify the
 * ClientLeftListener. close sets the flag that ends the retry loop, then tears everything down.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

@SuppressLint("MissingPermission")
final class P2pGroupCreator {

  /**
   * Private and never reassigned in this class, so every log call it guards always runs.
   */
  private static boolean loggingEnabled = true;

  private final IntentFilter intentFilter = new IntentFilter();
  /**
   * Set only by close; refreshGroupInfo checks it so queued retries stop asking for group info
   * after shutdown.
   */
  private boolean closing = false;
  /**
   * The name requested through setDeviceName, and the text that reported device names are checked
   * against.
   */
  private String deviceName;
  private P2pStateReceiver stateReceiver;
  private WifiP2pManager p2pManager;
  private WifiP2pManager.Channel p2pChannel;
  private WifiP2pManager.ChannelListener channelListener;
  private ClientLeftListener clientListener;
  private WifiManager wifiManager;
  private WifiManager.WifiLock wifiLock;
  private Handler handler;
  private Context appContext;
  private WifiEnableRequester wifiCallback;

  P2pGroupCreator(Context context, ClientLeftListener clientLeftListener,
      @Nullable WifiEnableRequester wifiCallback, String localHotspotName) {
    AppLogger.getInstance(context).logDebug("P2pGroupCreator", "P2pGroupCreator", "Initializing WiFi-Direct");
    appContext = context.getApplicationContext();
    this.wifiCallback = wifiCallback;
    deviceName = localHotspotName;
    // The looper of this thread runs the P2P channel callbacks, so the blocking sleeps in
    // ensureGroupCreated happen here and not on the caller's thread.
    HandlerThread hthread = new HandlerThread("SCC_Connector");
    hthread.start();
    handler = new Handler(hthread.getLooper());
    wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    SystemUtil.disableWifiSleep(appContext.getApplicationContext());
    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "P2pGroupCreator");
    // The isHeld check stops a second acquire, so the single release in close is enough to free
    // the lock.
    if (wifiLock != null && !wifiLock.isHeld()) {
      wifiLock.acquire();
    }
    if (!isWifiEnabled()) {
      enableWifi();
    }
    p2pManager = (WifiP2pManager) appContext.getSystemService(Context.WIFI_P2P_SERVICE);
    final Context listenerContext = appContext;
    // The listener only logs; a lost channel is not reinitialized here.
    channelListener = () -> onChannelDisconnected(listenerContext);
    p2pChannel = p2pManager.initialize(appContext, handler.getLooper(),
        channelListener);
    if (loggingEnabled) {
      AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "P2pGroupCreator", "Initialized WiFi-Direct channel");
    }
    clientListener = clientLeftListener;
    // Wait until any group left over from an earlier session has been removed
    final Semaphore semaphore = new Semaphore(0);
    handler.post(() -> removeExistingGroup(semaphore));
    try {
      semaphore.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    try {
      // setWifiP2pChannels is called through reflection, and its listener ignores the result; if
      // the method is missing or throws, the exception is printed and construction continues.
      Method method = p2pManager.getClass().getMethod("setWifiP2pChannels",
          WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class);
      method.invoke(p2pManager, p2pChannel, 0, 1, new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
        }
      });
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The name is requested before the receiver exists; later, the receiver re-applies it whenever
    // the device reports a name that does not contain it.
    configureDeviceName();
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
    // Wi-Fi state changes are included so the receiver can switch Wi-Fi back on whenever it goes
    // off.
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

    stateReceiver = new P2pStateReceiver();
    // Registered without a handler, so onReceive runs on the app's main thread, while the P2P
    // callbacks run on the handler thread.
    appContext.registerReceiver(stateReceiver, intentFilter);
  }

  private static void onChannelDisconnected(Context context) {
    AppLogger.getInstance(context).logToFile("P2pGroupCreator", "P2pGroupCreator", "Channel Disconnected");
  }

  /**
   * removeGroup reports failure when there is no group to remove, so onFailure must also release
   * the permit or the constructor would never return.
   */
  private void removeExistingGroup(Semaphore semaphore) {
    if (loggingEnabled) {
      AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "P2pGroupCreator", "Removing any previous group(if any)");
    }
    p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
      @Override
      public void onSuccess() {
        semaphore.release();
      }

      @Override
      public void onFailure(int reason) {
        semaphore.release();
      }
    });
  }


  /**
   * The hidden setDeviceName method is called through reflection. The "Changed" log line is
   * written as soon as invoke returns, before the listener answers, so it records the request
   * only; the warning below is written only when the reflection call itself throws.
   */
  private void configureDeviceName() {
    try {
      if (loggingEnabled) {
        AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "configureWiFiDirectName", "Setting WiFi-Direct name to:" + deviceName + " using java reflection");
      }
      Method method = p2pManager.getClass().getMethod("setDeviceName",
          WifiP2pManager.Channel.class, String.class, WifiP2pManager.ActionListener.class);
      method.invoke(p2pManager, p2pChannel, deviceName, new WifiP2pManager.ActionListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure(int reason) {
        }
      });
      if (loggingEnabled) {
        AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "configureWiFiDirectName", "Changed WiFi-Direct name to:" + deviceName);
      }
    } catch (Exception e) {
      e.printStackTrace();
      AppLogger.getInstance(appContext).logWarningToFile("P2pGroupCreator", "configureWiFiDirectName", "Failed to set WiFi-Direct name, Client will not be able to connect!");
    }
  }

  /**
   * Dispatches on the broadcast action. Each branch acts alone, and only the device-change branch
   * leads to group creation.
   */
  final class P2pStateReceiver extends BroadcastReceiver {

    private P2pGroupCreator outer;

    P2pStateReceiver() {
      this.outer = P2pGroupCreator.this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (loggingEnabled) {
        AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "WifiP2pBroadcast received:" + action);
      }
      if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
            WifiManager.WIFI_STATE_UNKNOWN);
        if (loggingEnabled) {
          AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "WIFI state:" + state);
        }
        // Checks the live Wi-Fi state rather than the extra, so any broadcast while the state is
        // not ENABLED, ENABLING included, calls enableWifi again.
        if (!isWifiEnabled()) {
          enableWifi();
        }
      } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        if (loggingEnabled) {
          AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "WifiDirect state:" + state);
        }
      } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
        if (loggingEnabled) {
          // Peers are fetched only when logging, because the result is used only for the log.
          p2pManager.requestPeers(p2pChannel, peers -> logPeers(context, peers));
        }
      } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
        intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
        NetworkInfo networkInfo = intent
            .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        WifiP2pGroup groupInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
        // A missing group counts as zero clients. So clientLeft fires for every connection
        // broadcast that has no group or an empty client list, including a group that is live but
        // has not yet had a client join.
        int clients = 0;
        if (groupInfo != null) {
          clients = groupInfo.getClientList().size();
        }
        if (clients == 0) {
          AppLogger.getInstance(context).logErrorToFile("P2pGroupCreator", "onReceive", "no clients in group");
          clientListener.clientLeft();
        }
        if (loggingEnabled && groupInfo != null) {
          // Only the network name is written; the passphrase is masked.
          AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "groupInfo networkName=" + groupInfo.getNetworkName() + ", password=***");
        }
        if (loggingEnabled && groupInfo != null) {
          AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "Clients in group:" + groupInfo.getClientList().size());
        }
        if (loggingEnabled && networkInfo != null) {
          AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "Group state:" + networkInfo.getDetailedState());
          // Failure-type states are left out; within the remaining states, only CONNECTING and
          // CONNECTED add a progress line.
          if (networkInfo.getDetailedState() != NetworkInfo.DetailedState.FAILED
              && networkInfo.getDetailedState() != NetworkInfo.DetailedState.BLOCKED
              && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED
              && networkInfo.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTING
              && networkInfo.getDetailedState() != NetworkInfo.DetailedState.SUSPENDED) {
            if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
              AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "creating group");
            } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
              AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "group is live, waiting for client to join");
            }
          }
        }
      } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
        WifiP2pDevice group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "current info:" + group);
        // The test is a substring test: with deviceName "Cam", a reported "xCamy" passes and "Ca"
        // triggers a rename.
        if (!group.deviceName.contains(deviceName)) {
          AppLogger.getInstance(context).logErrorToFile("P2pGroupCreator", "onReceive", "Invalid WiFi-Direct Name:" + group.deviceName + " changing it to:" + deviceName);
          configureDeviceName();
        }
        // This is the first entry into refreshGroupInfo; the other two calls are retries inside
        // ensureGroupCreated, so groups are only ever created after a device-change broadcast.
        refreshGroupInfo();
      }
    }

    private void logPeers(Context context, WifiP2pDeviceList peers) {
      AppLogger.getInstance(context).logToFile("P2pGroupCreator", "onReceive", "found peers:" + peers);
    }
  }

  /**
   * Every retry passes through here, so setting closing ends the loop at its next turn.
   */
  private void refreshGroupInfo() {
    if (closing) {
      return;
    }
    p2pManager.requestGroupInfo(p2pChannel, this::ensureGroupCreated);
  }

  private void ensureGroupCreated(WifiP2pGroup groupInfo) {
    // With Wi-Fi off, this sleeps 10 s on the handler thread and then asks for group info again.
    // The groupInfo it was given is then dropped, and the new answer decides.
    if (!isWifiEnabled()) {
      enableWifi();
      if (loggingEnabled) {
        AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "createGroupIfNot", "Wifi is OFF: Creating WiFi-Direct group Not Possible");
      }
      try {
        Thread.sleep(10000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      refreshGroupInfo();
      return;
    }
    // Any non-null group ends the check; it is not compared with deviceName or the owner role.
    if (groupInfo != null) {
      return;
    }
    if (loggingEnabled) {
      AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "createGroupIfNot", "Creating WiFi-Direct group");
    }
    // onSuccess means only that the request was accepted; the live group shows up later in a
    // connection broadcast. onFailure sleeps 2 s on the handler thread and asks again, so failures
    // repeat until one succeeds or close is called.
    p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
      @Override
      public void onSuccess() {
        AppLogger.getInstance(appContext).logToFile("P2pGroupCreator", "onSuccess", "Group creation request taken!");
      }

      @Override
      public void onFailure(int reason) {
        AppLogger.getInstance(appContext).logWarningToFile("P2pGroupCreator", "onFailure", "Group creation request failed:" + reason + ", Will attempt again in 2sec");
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        refreshGroupInfo();
      }
    });
  }

  /**
   * Returns the configured name, not the name the framework last reported.
   */
  final String getDeviceName() {
    return deviceName;
  }


  /**
   * On Android 10 and later, apps that target that level get false from setWifiEnabled. In that
   * case the callback, if one was given, asks for Wi-Fi to be enabled by hand; otherwise the
   * failure is silent.
   */
  private void enableWifi() {
    AppLogger.getInstance(appContext).logDebug("P2pGroupCreator", "P2pGroupCreator", "Wifi is Disabled, enabling it back");
    if (!wifiManager.setWifiEnabled(true)) {
      if (SystemUtil.isTargetingQ(appContext) && wifiCallback != null) {
        AppLogger.getInstance(appContext).logErrorToFile("P2pGroupCreator", "enableWifi", "Unable to enable wifi giving callback");
        wifiCallback.requestToManuallyEnableWifi();
      }
    }
  }

  /**
   * closing is set first so that retries still queued on the handler stop. quitSafely then runs
   * the messages that are already due and drops delayed ones, so the removeGroup result may never
   * be delivered.
   */
  final void close() {
    closing = true;
    p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
      @Override
      public void onSuccess() {
        StringBuilder sb = new StringBuilder("onSuccess: Closed WiFiDirect group : ");
        sb.append(deviceName);
      }

      @Override
      public void onFailure(int reason) {
        StringBuilder sb = new StringBuilder("onFailure: Failed to close WiFiDirect group : ");
        sb.append(deviceName);
      }
    });
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
    // nulling stateReceiver makes a second close skip this step.
    try {
      if (stateReceiver != null) {
        appContext.unregisterReceiver(stateReceiver);
        stateReceiver = null;
      }
    } catch (IllegalArgumentException e) {
      AppLogger.logErrorLine(e.getMessage());
    }
    if (wifiLock != null && wifiLock.isHeld()) {
      wifiLock.release();
    }
    handler.getLooper().quitSafely();
    channelListener = null;
  }

  /**
   * Only ENABLED counts, so ENABLING, DISABLING and UNKNOWN all count as off.
   */
  private boolean isWifiEnabled() {
    int state = wifiManager.getWifiState();
    return state == WifiManager.WIFI_STATE_ENABLED;
  }
}
