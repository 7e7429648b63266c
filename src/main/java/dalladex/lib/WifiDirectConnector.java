/*
 * Finds a Wi-Fi Direct peer whose name fits the configured pattern, joins its group as a client,
 * and reports joins and losses through the two listener interfaces. The expected call order is the
 * constructor, init, startListening, then resetConnection or addIgnoredName as needed, and finally
 * shutdown, which must run to return the class-wide semaphore taken in the constructor. All p2p
 * callbacks and the broadcast receiver run on the looper of the constructing thread, and together
 * they drive the shared state field. SCANNING moves to REFRESHING_PEERS on a peer-change broadcast
 * and back to SCANNING when the list arrives. It then moves to CONNECTING when a candidate is
 * picked and to CONNECTED when the group is joined. The closed flag stops every path once shutdown
 * begins.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;

@SuppressLint("MissingPermission")
class WifiDirectConnector {

  /**
   * The receiver ignores every broadcast while IDLE, and DISCONNECTED is only seen briefly while
   * the leave listener runs.
   */
  enum ConnectorState {
    SCANNING,
    REFRESHING_PEERS,
    CONNECTING,
    CONNECTED,
    IDLE,
    DISCONNECTING,
    DISCONNECTED
  }

  protected static String logTag = "Connector";

  /**
   * A single permit is shared by all instances. The constructor takes it and shutdown returns it,
   * so a second connector blocks in its constructor until the first has shut down.
   */
  private final static Semaphore connectLock = new Semaphore(1);

  // Read from onRecieved can be accessed during searchForDevice :-(
  private volatile ConnectorState state = ConnectorState.SCANNING;

  /**
   * Set first in shutdown. Discovery, its failure retries and the receiver all check this flag, so
   * nothing restarts after close.
   */
  private volatile boolean closed = false;

  private Handler handler;
  @Nullable
  private WifiManager.WifiLock wifiLock;
  Context context;
  private WifiP2pBroadcastReceiver receiver;
  private BaseConnectParameters parameters;
  private WifiP2pManager p2pManager;
  private WifiP2pManager.Channel p2pChannel;
  /**
   * Watchdog that every discoverPeers call reposts 60 s ahead, so discovery is requested again if
   * the state stays in SCANNING that long.
   */
  private Runnable rescanTask =
      new Runnable() {
        @Override
        public void run() {
          AppLogger.getInstance(context).logToFile(logTag, "searchForDevice", "Rescanning...");
          discoverPeers();
        }
      };
  // Kept as one instance so that a pending delayed discovery can be removed again
  private final Runnable delayedDiscoverTask = this::discoverPeers;
  private DeviceInfo connectedDevice = null;
  private boolean wifiWasEnabled;
  /**
   * Exact peer names skipped during candidate selection; entries are only added, never removed.
   */
  private ArrayList<String> ignoredNames;
  /**
   * Known peers matched by MAC address and kept across scans so their timestamps survive; entries
   * are never removed.
   */
  private List<DeviceInfo> devices = new ArrayList<>();
  private MetricsRecorder eventReporter;

  private final IntentFilter intentFilter = new IntentFilter();
  private JoinListener joinedListener;
  private DisconnectListener leftListener;

  private WifiEnableRequester listener;

  WifiManager wifiManager;
  /**
   * While true, the two progress events reported during selection and connect are suppressed.
   */
  private volatile boolean paused;

  WifiDirectConnector(
      Context context,
      BaseConnectParameters parameters,
      JoinListener joinedListener,
      DisconnectListener leftListener,
      MetricsRecorder eventReporter) {
    try {
      // Blocks until any earlier connector has called shutdown.
      connectLock.acquire();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    this.context = context;
    this.parameters = parameters;
    this.eventReporter = eventReporter;
    // Requires a looper on the calling thread; the channel callbacks and the receiver both run on
    // it.
    handler = new Handler(Looper.myLooper());
    p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    p2pChannel =
        p2pManager.initialize(
            context, handler.getLooper(), () -> onChannelDisconnected(context));
    this.joinedListener = joinedListener;
    this.leftListener = leftListener;
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // A high-performance lock keeps the Wi-Fi radio from dropping to power-save while the
    // connector is active.
    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, logTag);
    ignoredNames = new ArrayList<>();

    if (wifiLock != null && wifiLock.isHeld() == false) {
      wifiLock.acquire();
    }
  }

  private static void onChannelDisconnected(Context context) {
    AppLogger.getInstance(context).logErrorToFile(logTag, "WiFiDirect_Client_Connector",
        "testConnection: channel disconnected");
  }

  protected void init(WifiEnableRequester listener) {
    this.listener = listener;
    if (wifiLock != null && wifiLock.isHeld() == false) {
      wifiLock.acquire();
    }
    // Recorded so that shutdown can return Wi-Fi to the state it had before this connector turned
    // it on.
    wifiWasEnabled = wifiManager.isWifiEnabled();
    if (!isWifiEnabled()) {
      enableWifi();
    }
  }

  private void enableWifi() {
    AppLogger.getInstance(context).logDebug(logTag, "P2pGroupCreator", "Wifi is Disabled, enabling it back");
    // setWifiEnabled reports false for apps targeting Android 10 or later, so only in that case is
    // the listener asked to have the user turn Wi-Fi on.
    if (!wifiManager.setWifiEnabled(true) && SystemUtil.isTargetingQ(context) && listener != null) {
      AppLogger.getInstance(context).logErrorToFile(logTag, "enableWifi", "Unable to enable wifi giving callback");
      listener.requestToManuallyEnableWifi();
    }
  }

  final void startListening() {
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
    intentFilter.addCategory("");
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
    intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

    receiver = new WifiP2pBroadcastReceiver();
    // Passing the handler makes onReceive run on the same thread as the p2p callbacks, so state
    // changes from both run one after another.
    context.registerReceiver(receiver, intentFilter, null, handler);
    // The initial state is SCANNING, so this first discovery passes the state check.
    handler.post(this::discoverPeers);
  }

  final void addIgnoredName(String name) {
    ignoredNames.add(name);
    // Clearing the last device makes same-device mode fall back to the name pattern on the next
    // selection.
    connectedDevice = null;
  }

  private void restartScan() {
    // If the cycle is interrupted, the rest of it is skipped and the scan still restarts.
    if (SystemUtil.shouldCycleWifiBeforeScan()) {
      try {
        cycleWifi();
      } catch (InterruptedException e) {
      }
    }
    // Forcing SCANNING is what lets discoverPeers pass its state check.
    state = ConnectorState.SCANNING;
    discoverPeers();
  }

  /**
   * Turns Wi-Fi off and then on, polling once a second up to five times in each phase, so it
   * blocks the calling thread for up to about 10 s. Each loop ends early once the state changes,
   * and the final state is only logged.
   */
  void cycleWifi() throws InterruptedException {
    AppLogger.getInstance(context).logErrorToFile(logTag, "disableAndEnableWIFI", "");

    wifiManager.setWifiEnabled(false);
    int i = 0;
    while (i++ < 5) {
      Thread.sleep(1000);
      if (!wifiManager.isWifiEnabled()) {
        AppLogger.getInstance(context).logToFile(logTag, "disableAndEnableWIFI", "WIFI disabled");
        break;
      }
    }

    wifiManager.setWifiEnabled(true);
    i = 0;
    while (i++ < 5) {
      Thread.sleep(1000);
      if (wifiManager.isWifiEnabled()) {
        AppLogger.getInstance(context).logToFile(logTag, "disableAndEnableWIFI", "WIFI enabled");
        break;
      }
    }
    AppLogger.logError(logTag, "disableAndEnableWIFI", "Finished - wifiEnabled=" + wifiManager.isWifiEnabled());
  }

  private void discoverPeers() {
    // Every retry path comes back through here, so the closed and state checks stop stale retries
    // after shutdown or once a connection is under way.
    if (closed) {
      return;
    }
    if (state != ConnectorState.SCANNING) {
      AppLogger.getInstance(context).logErrorToFile(logTag, "searchForDevice",
          "Request for discover peers ignored, state:" + state);
      return;
    }
    AppLogger.getInstance(context).logToFile(logTag, "searchForDevice",
        "Initiating discovering peers");

    AppLogger.logError(logTag, "searchForDevice", "Connected wifi - " + wifiManager.getConnectionInfo());
    // Removing before reposting keeps a single pending watchdog.
    handler.removeCallbacks(rescanTask);
    handler.postDelayed(rescanTask, 60000L);
    p2pManager.discoverPeers(
        p2pChannel,
        new WifiP2pManager.ActionListener() {
          @Override
          public void onSuccess() {
            AppLogger.getInstance(context).logToFile(logTag, "onSuccess",
                "Discover peers initialized");
          }

          @Override
          public void onFailure(int reason) {
            AppLogger.getInstance(context).logErrorToFile(logTag, "onFailure",
                "Discover peer Failed:" + reason);
            if (closed || state != ConnectorState.SCANNING) {
              return;
            }

            // ERROR cycles Wi-Fi, waits 3 s more and retries at once, blocking the handler thread
            // for up to about 13 s. Any other reason retries after 10 s, and the watchdog is
            // dropped because that retry replaces it.
            if (reason == WifiP2pManager.ERROR) {
              try {
                cycleWifi();
                Thread.sleep(3000);
              } catch (InterruptedException e) {
              }

              discoverPeers();
            } else {
              handler.removeCallbacks(rescanTask);
              handler.postDelayed(() -> restartDiscovery(WifiDirectConnector.this), 10000);
            }
          }

          private static void restartDiscovery(WifiDirectConnector connector) {
            connector.discoverPeers();
          }
        });
  }

  private void onDeviceListAvailable(WifiP2pDeviceList newDeviceList) {
    // Only a list requested by the receiver is handled. Returning to SCANNING first lets
    // findDeviceAndConnect pass its own state check.
    if (state == ConnectorState.REFRESHING_PEERS) {
      state = ConnectorState.SCANNING;
      Collection<WifiP2pDevice> deviceList = newDeviceList.getDeviceList();
      findDeviceAndConnect(new ArrayList<WifiP2pDevice>(deviceList));
    }
  }

  private void findDeviceAndConnect(List<WifiP2pDevice> discoveredDevices) {
    for (WifiP2pDevice d : discoveredDevices) {
      AppLogger.getInstance(context).logToFile(logTag, "findDeviceAndConnect",
          "Peer name:" + d.deviceName + " addr:" + d.deviceAddress);
    }
    if (state != ConnectorState.SCANNING) {
      AppLogger.getInstance(context).logToFile(logTag, "findDeviceAndConnect",
          "Not searching for device since state:" + state);
      return;
    }
    //If no candidate found then we take one with oldest timestamp
    DeviceInfo candidateWithOldestTimestamp = null;
    ArrayList<DeviceInfo> candidateDevices = new ArrayList<>();
    for (WifiP2pDevice device : discoveredDevices) {
      boolean isCamera = false;
      // Ignored names always lose. In same-device mode the name must contain the last joined
      // device's id; otherwise, and before any join, it must fully match the pattern.
      if (ignoredNames.contains(device.deviceName)) {
        isCamera = false;
      } else if (parameters.isAlwaysConnectToSameDevice()) {
        if (connectedDevice != null) {
          isCamera = device.deviceName.contains(connectedDevice.getDeviceId());
        } else {
          isCamera = device.deviceName.matches(parameters.getSsidPattern());
        }
      } else {
        isCamera = device.deviceName.matches(parameters.getSsidPattern());
      }

      if (!isCamera) {
        continue;
      }

      // Names without exactly one underscore have no id and are skipped.
      String deviceId = parseDeviceId(device.deviceName);
      if (deviceId == null) {
        continue;
      }

      DeviceInfo info = getOrCreateDeviceInfo(device.deviceName, deviceId, device.deviceAddress);
      // A device whose timestamp is still ahead of the adjusted clock is held back. Among
      // held-back devices, the one with the smallest timestamp is kept as the fallback.
      if (SystemUtil.getAdjustedTime() - info.timestamp > 0L) {
        candidateDevices.add(info);
      } else if (candidateWithOldestTimestamp == null ||
          candidateWithOldestTimestamp.timestamp > info.timestamp) {
        candidateWithOldestTimestamp = info;
      }
    }
    if (candidateDevices.size() == 0) {
      AppLogger.getInstance(context).logErrorToFile(logTag, "findDeviceAndConnect",
          "Device not found in discovered list");
      if (candidateWithOldestTimestamp != null) {
        // Waits until the held-back device's time is reached. With now at 10000 and a timestamp of
        // 13000, the delay is 0 - (10000 - 13000) = 3000 ms, and the delayed task then rescans
        // rather than connecting directly.
        long delay = 0L -
            (SystemUtil.getAdjustedTime() - candidateWithOldestTimestamp.timestamp);
        AppLogger.getInstance(context).logToFile(logTag, "findDeviceAndConnect",
            "Posting connection to an old device:" + candidateWithOldestTimestamp + " with delay:" + delay + "ms");
        handler.removeCallbacks(delayedDiscoverTask);
        handler.postDelayed(delayedDiscoverTask, delay);
      } else {
        AppLogger.getInstance(context).logErrorToFile(logTag, "findDeviceAndConnect",
            "No Device found, initiating discover peer again");
        // When nothing matched at all, a plain rescan follows after 2 s.
        handler.postDelayed(WifiDirectConnector.this::discoverPeers, 2000L);
      }
      return;
    }

    if (eventReporter != null && paused == false) {
      eventReporter.reportEvent(-2000);
    }

    try {
      // The picker from the parameters chooses among all eligible candidates. If it is
      // interrupted, this attempt ends with the state still SCANNING, so a later rescan can retry.
      DeviceInfo selectedDevice = parameters.getPickDevice().getWhichDeviceToConnect(candidateDevices);
      if (selectedDevice == null) {
        AppLogger.getInstance(context).logErrorToFile(logTag, "findDeviceAndConnect",
            "Null was returned for getWhichDeviceToConnect, Not connecting to any Device now :(");
        return;
      }
      // Rechecked because the picker may have taken time while broadcasts changed the state.
      if (state == ConnectorState.SCANNING) {
        state = ConnectorState.CONNECTING;

        AppLogger.getInstance(context).logToFile(logTag, "connect",
            "Requested group info before connecting");
        // Group info is fetched first so that an existing group owned by the chosen device is
        // adopted instead of reconnecting.
        p2pManager.requestGroupInfo(p2pChannel, wifiP2pGroup -> connectToGroup(selectedDevice, wifiP2pGroup));
      } else {
        AppLogger.getInstance(context)
            .logErrorToFile(
                logTag,
                "connect",
                "Ignoring request to connect to:"
                    + selectedDevice
                    + ", since current status:"
                    + state.name()
                    + " is not SCANNING");
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @NonNull
  private DeviceInfo getOrCreateDeviceInfo(String deviceName, String deviceId, String deviceAddress) {
    DeviceInfo di = null;

    // There is no early exit, so if addresses repeat, the last match wins.
    for (DeviceInfo info : devices) {
      if (deviceAddress.equals(info.deviceAddress)) {
        di = info;
      }
    }
    if (di == null) {
      di = new DeviceInfo(deviceName, deviceId, deviceAddress);
      devices.add(di);
    }
    // The name is refreshed because the same address can advertise a new name.
    if (!di.deviceName.equals(deviceName)) {
      di.deviceName = deviceName;
    }
    return di;
  }

  @Nullable
  private static String parseDeviceId(String deviceName) {
    // For example, "Cam_42" gives "42", while "Cam" or "Cam_4_2" give null.
    String[] toks = deviceName.split("_");
    if (toks.length != 2) {
      return null;
    }

    return toks[1];
  }

  private void connectToGroup(DeviceInfo selectedDevice, WifiP2pGroup wifiP2pGroup) {
    // Already in the chosen device's group: the join is reported directly, since the state is
    // still CONNECTING.
    if (wifiP2pGroup != null && wifiP2pGroup.getOwner().deviceAddress.equals(selectedDevice.deviceAddress)) {
      AppLogger.getInstance(context).logErrorToFile(logTag, "connect", "Got request for connection to:" +
          selectedDevice.deviceAddress + " but already connected");
      onGroupJoined(wifiP2pGroup);
      return;
    }
    WifiP2pConfig config = new WifiP2pConfig();
    config.deviceAddress = selectedDevice.deviceAddress; //mac address of smartCam
    // Push-button WPS needs no PIN. Intent 0 asks the peer to become group owner, which the
    // receiver later requires by checking the owner's name.
    config.wps.setup = WpsInfo.PBC;
    config.groupOwnerIntent = 0;
    AppLogger.getInstance(context).logToFile(logTag, "connect",
        "Connect requested to:" + selectedDevice);
    if (eventReporter != null && paused == false) {
      eventReporter.reportEvent(-2001);
    }
    // Success only means the request was accepted. The actual join arrives later as a
    // connection-changed broadcast.
    p2pManager.connect(
        p2pChannel,
        config,
        new WifiP2pManager.ActionListener() {

          @Override
          public void onSuccess() {
            AppLogger.getInstance(context).logToFile(logTag, "onSuccess", "Connecting:" + selectedDevice);
          }

          @Override
          public void onFailure(int reason) {
            AppLogger.getInstance(context)
                .logErrorToFile(logTag, "onFailure", "Couldn't initialize connect:" + reason);
            // Checked because a broadcast may already have moved the state on.
            if (state == ConnectorState.CONNECTING) {
              restartScan();
            }
          }
        });
  }

  private void onGroupJoined(WifiP2pGroup wifiP2pGroup) {
    // Ignored outside CONNECTING, so a repeated connection broadcast does not report a second
    // join.
    if (state != ConnectorState.CONNECTING) {
      return;
    }
    state = ConnectorState.CONNECTED;
    // The id is null when the owner name lacks exactly one underscore; the device record is still
    // created.
    String deviceId = parseDeviceId(wifiP2pGroup.getOwner().deviceName);
    connectedDevice =
        getOrCreateDeviceInfo(
            wifiP2pGroup.getOwner().deviceName, deviceId, wifiP2pGroup.getOwner().deviceAddress);
    // Stamped with the adjusted clock; later scans compare against this time to decide whether the
    // device is held back.
    connectedDevice.timestamp = SystemUtil.getAdjustedTime();
    AppLogger.getInstance(context).logToFile(logTag, "groupJoined",
        "Connected to Device:" + connectedDevice);
    String ip = "192.168.49.1";
    // A stored preference overrides the default group-owner address.
    ip = PrefsStore.getString(context, "smartcam_group_owner_ip", ip);
    joinedListener.joined(connectedDevice, ip);
  }

  final void resetConnection()
  {
    AppLogger.getInstance(context).logToFile(logTag, "reset", "LeaveAndSearchAgain: running");
    // Only CONNECTED leaves the group, and DISCONNECTED rescans directly; in any other state the
    // call only logs.
    if (state == ConnectorState.CONNECTED) {
      state = ConnectorState.DISCONNECTING;
      p2pManager.removeGroup(
          p2pChannel,
          new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
              AppLogger.getInstance(context).logToFile(logTag, "onSuccess", "Left group");

              // before this callback we may have recvd connection available event
              if (state == ConnectorState.DISCONNECTING) {
                restartScan();
              }
            }

            @Override
            public void onFailure(int reason) {
              AppLogger.getInstance(context).logErrorToFile(logTag, "onFailure",
                  "Failed to leave group");
              if (state == ConnectorState.DISCONNECTING) {
                restartScan();
              }
            }
          });
      AppLogger.getInstance(context).logToFile(logTag, "reset", "RemoveGroup: requested");
    } else if (state == ConnectorState.DISCONNECTED) {
      restartScan();
    }
  }

  void shutdown() {
    closed = true;
    // Cancels whichever p2p operation the current state implies. In the remaining states no p2p
    // call is made.
    if (state == ConnectorState.SCANNING) {
      p2pManager.stopPeerDiscovery(p2pChannel, new StopDiscoveryListener());
    } else if (state == ConnectorState.CONNECTING) {
      p2pManager.cancelConnect(p2pChannel, new CancelConnectListener());
    } else if (state == ConnectorState.CONNECTED) {
      p2pManager.removeGroup(p2pChannel, new RemoveGroupListener());
    }
    // Restores Wi-Fi to the state recorded in init.
    wifiManager.setWifiEnabled(wifiWasEnabled);
    handler.removeCallbacks(rescanTask);
    if (receiver != null)
      context.unregisterReceiver(receiver);
    if (wifiLock != null && wifiLock.isHeld())
      wifiLock.release();
    // Released last, so the next waiting constructor starts only after this cleanup.
    connectLock.release();
  }

  interface JoinListener {

    void joined(DeviceInfo wirelessCam, String networkIP);
  }

  interface DisconnectListener {

    void left();
  }

  final void setPaused(boolean pause)
  {
    paused = pause;
  }

  private boolean isWifiEnabled()
  {
    final int wifiState = wifiManager.getWifiState();

    // Only ENABLED counts; ENABLING is treated as off.
    if (wifiState == WifiManager.WIFI_STATE_ENABLED)
      return true;
    return false;
  }

  final class WifiP2pBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      AppLogger.getInstance(context).logToFile(logTag, "onReceive",
          "WifiP2pBroadcast received:" + action);

      if (closed) {
        AppLogger.getInstance(context).logErrorToFile(logTag, "onReceive",
            "Closed returning...");
        return;
      }

      // IDLE makes the receiver ignore every action, including Wi-Fi being turned off.
      if (state == ConnectorState.IDLE) {
        AppLogger.getInstance(context)
            .logErrorToFile(logTag, "onReceive", "State idle, ignoring intent action");
        return;
      }

      if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
        // This local int shadows the connector state field only inside this branch.
        final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        AppLogger.getInstance(context).logErrorToFile(logTag, "onReceive",
            "Wifi state:" + state);
        // Turns Wi-Fi back on whenever it is switched off while the connector runs.
        if (state == WifiManager.WIFI_STATE_DISABLED && !isWifiEnabled()) {
          enableWifi();
        }
      } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
        int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        AppLogger.getInstance(context).logToFile(logTag, "onReceive",
            "WifiDirect state:" + ((state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) ? " on " : " off "));
      } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
        // Switching the state makes later peer-change broadcasts wait until the requested list has
        // been processed.
        if (state == ConnectorState.SCANNING) {
          AppLogger.getInstance(WifiDirectConnector.this.context).logToFile(logTag, "refreshPeers",
              "Refreshing peers");
          p2pManager.requestPeers(p2pChannel, peers -> onDeviceListAvailable(peers));
          state = ConnectorState.REFRESHING_PEERS;
        }
      } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
        intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
        NetworkInfo networkInfo =
            intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        WifiP2pGroup sdktointernalp2pgroup =
            intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
        if (networkInfo != null)
        {
          AppLogger.getInstance(context).logToFile(logTag, "onReceive",
                  "Network state:" + networkInfo.getDetailedState());
        }
        if ((networkInfo == null) || (sdktointernalp2pgroup == null)) {
          AppLogger.getInstance(context)
                  .logToFile(logTag, "onReceive",
                          "is Network object null:"
                                  + (networkInfo == null)
                                  + " : is groupInfo object null:"
                                  + (sdktointernalp2pgroup == null));
        }
        // Missing extras or any failed, blocked, suspended or disconnecting state count as a lost
        // link. The action depends on whether a join had completed.
        if ((networkInfo == null)
            || (sdktointernalp2pgroup == null)
            || (networkInfo.getDetailedState() == NetworkInfo.DetailedState.FAILED)
            || (networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED)
            || (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)
            || (networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTING)
            || (networkInfo.getDetailedState() == NetworkInfo.DetailedState.SUSPENDED)) {
          if (state == ConnectorState.CONNECTED) {
            AppLogger.getInstance(context).logErrorToFile(logTag, "onReceive",
                "Disconnected from Device ?");
            // DISCONNECTED is visible only while the leave listener runs. The state then goes
            // straight back to SCANNING so that discoverPeers proceeds without a Wi-Fi cycle.
            state = ConnectorState.DISCONNECTED;
            leftListener.left();
            state = ConnectorState.SCANNING;
            discoverPeers();
          } else if (state == ConnectorState.CONNECTING) {
            // usually getting here indicates some connection issue
            AppLogger.getInstance(context).logErrorToFile(logTag, "onReceive",
                "Looks like connecting failed, scanning again");
            restartScan();
          }
        } else if (networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
          // Only a group whose owner name fits the pattern counts as joined. Any other group is
          // removed and discovery is requested again.
          if (sdktointernalp2pgroup.getOwner().deviceName.matches(parameters.getSsidPattern())) {
            onGroupJoined(sdktointernalp2pgroup);
          } else {
            //remove group
            AppLogger.getInstance(context)
                .logErrorToFile(logTag, "onReceive",
                    "Unsupported connection, smart cam was not owner, trying again: "
                        + sdktointernalp2pgroup.getOwner().deviceName);
            p2pManager.removeGroup(
                p2pChannel,
                new WifiP2pManager.ActionListener() {
                  @Override
                  public void onSuccess() {
                    AppLogger.getInstance(context).logToFile(logTag, "onSuccess",
                        "Remove group due to smart not owner,  success");
                    // discoverPeers does nothing unless the state is SCANNING, so in other states
                    // this request has no effect.
                    discoverPeers();
                  }

                  @Override
                  public void onFailure(int reason) {
                    AppLogger.getInstance(context).logErrorToFile(logTag, "onFailure",
                        "Remove group due to smart not owner, failed");
                    discoverPeers();
                  }
                });
          }
        }
      } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
        WifiP2pDevice currentInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
        AppLogger.getInstance(context).logToFile(logTag, "onReceive",
            "Current info:" + currentInfo);
      }
    }
  }
}
