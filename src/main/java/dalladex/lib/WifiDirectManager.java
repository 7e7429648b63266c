/*
 * Creates a Wi-Fi Direct group with this device as owner and advertises the network name,
 * passphrase and owner address as a DNS-SD local service, exposing progress through the static
 * state code. start registers WifiP2pStateReceiver and calls createGroup. When the receiver sees a
 * connected broadcast, it requests connection info; onConnectionInfoAvailable stores the owner
 * address and requests group info, and onGroupInfoAvailable publishes the service. stop
 * unregisters the receiver, removes the service and group, and nulls context, so the same instance
 * cannot be started again.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

final class WifiDirectManager implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.GroupInfoListener {
    private Context context;

    private String networkName = "";
    private String passphrase = "";
    private String groupOwnerAddress = "";
    private int groupFrequency = -1;
    /**
     * Static, so it is shared by every instance and written by start, stop and the callbacks. The
     * values set here are: -1 stopped, -10 no context or service, 0 started, -2 group creation
     * failed, 1 connected, 2 group owner, -3 not owner, 3 adding service, 4 advertised, -5 service
     * add failed, and -4 exception.
     */
    static int state = -1;

    private WifiP2pManager wifiP2pManager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver stateReceiver = null;
    private IntentFilter intentFilter = null;

    // 0: unknown, 1: enabled/connected, 2: disabled/disconnected
    private int p2pState = 0;

    WifiDirectManager(Context context) {
        this.context = context;
    }

    final void start() {
        if (context == null) {
            state = -10;
            return;
        }

        wifiP2pManager = (WifiP2pManager) context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
        if (wifiP2pManager == null) {
            state = -10;
            return;
        }

        // The channel's callbacks run on the main looper.
        channel = wifiP2pManager.initialize(context, context.getApplicationContext().getMainLooper(), null);
        if (stateReceiver == null) stateReceiver = new WifiP2pStateReceiver(this, wifiP2pManager, channel);
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        }
        if (context != null) context.getApplicationContext().registerReceiver(stateReceiver, intentFilter);

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on through CaptureUtils if it is off.
        if (!wifiManager.isWifiEnabled()) CaptureUtils.setWifiEnabled(context, wifiManager, true);

        // The reflective channel call is skipped for one manufacturer at API 26 or higher.
        boolean disableWifiP2PChannelExtending = Build.MANUFACTURER.toLowerCase().contains("samsung") && Build.VERSION.SDK_INT >= 26;
        if (!disableWifiP2PChannelExtending) {
            try {
                // setWifiP2pChannels is looked up by reflection and called with 0 and 1, and its
                // result is ignored. If the method is missing, only a trace is printed.
                Method method = wifiP2pManager.getClass().getMethod("setWifiP2pChannels",
                        WifiP2pManager.Channel.class, int.class, int.class, WifiP2pManager.ActionListener.class);
                method.invoke(wifiP2pManager, channel, 0, 1, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int reason) {
                    }
                });
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int error) {
                state = -2;
            }
        });
        // State 0 is set right after the request, before createGroup answers, so a later failure
        // overwrites it with -2.
        state = 0;
    }

    static int getState() {
        return state;
    }

    final void stop() {
        // State is set to -1 first, so the catch in onGroupInfoAvailable does not overwrite it
        // with -4 during teardown.
        state = -1;

        if (context != null && stateReceiver != null) {
            context.getApplicationContext().unregisterReceiver(stateReceiver);
        }

        // These are cleared so that the next group is not mistaken for the one already advertised.
        networkName = "";
        passphrase = "";

        if (wifiP2pManager != null) {
            wifiP2pManager.clearLocalServices(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int error) {
                }
            });
        }

        if (wifiP2pManager != null) {
            wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(int error) {
                }
            });
        }

        // Channel.close exists only from API 27.
        if (channel != null && Build.VERSION.SDK_INT >= 27) channel.close();

        context = null;
        wifiP2pManager = null;
        channel = null;
        stateReceiver = null;
        intentFilter = null;
    }

    @Override
    public void onGroupInfoAvailable(WifiP2pGroup group) {
        try {
            group.getClientList();
            for (WifiP2pDevice device : group.getClientList()) {
            }

            // If the name and passphrase match the stored ones, the service is taken as already
            // advertised and state goes straight to 4.
            if (networkName.equals(group.getNetworkName()) && passphrase.equals(group.getPassphrase())) {
                // Same group as before, nothing to advertise again
                state = 4;
                return;
            }
            networkName = group.getNetworkName();
            passphrase = group.getPassphrase();

            groupFrequency = parseFrequency(group);

            // The instance name joins "NI", the network name, the passphrase and groupOwnerAddress
            // with colons. groupOwnerAddress was set by onConnectionInfoAvailable before it
            // requested group info.
            final String serviceName = "NI" + ":" + group.getNetworkName() + ":" + group.getPassphrase() + ":" + groupOwnerAddress;

            Map<String, String> record = new HashMap<>();
            record.put("available", "visible");

            final WifiP2pDnsSdServiceInfo service = WifiP2pDnsSdServiceInfo.newInstance(
                    serviceName, "_wdm_p2p._tcp", record);
            wifiP2pManager.addLocalService(channel, service, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    state = 4;
                }

                @Override
                public void onFailure(int error) {
                    state = -5;
                }
            });

            // State 3 is set synchronously, and the listener later moves it to 4 or -5.
            state = 3;

        } catch (Exception e) {
            // A stopped manager keeps -1, and any other state becomes -4.
            if (state != -1) state = -4;
        }
    }

    /**
     * These are out-parameters. Element 0 of each array is written only when all four arrays are
     * non-empty; otherwise nothing is written.
     */
    final void fillGroupInfo(String[] name, String[] pass, String[] address, int[] frequency) {
        if (name.length > 0 && pass.length > 0 && address.length > 0 && frequency.length > 0) {
            name[0] = this.networkName;
            pass[0] = this.passphrase;
            address[0] = this.groupOwnerAddress;
            frequency[0] = this.groupFrequency;
        }
    }

    // extracts the frequency from the group's text form, as it has no public getter.
    // The value is the token after the "frequency" key on the same line.
    private static int parseFrequency(WifiP2pGroup group) {
        // Splits the text into lines and each line into colon-separated tokens, then parses the
        // token that follows one equal to "frequency" in any case. For example, "frequency: 2437"
        // gives 2437. It returns -1 if the key is absent, if it is the last token on its line, or
        // if the next token is not an integer.
        boolean FOUND_FREQUENCY_KEY = false;
        int frequency = -1;

        try {
            String[] lines = group.toString().split("\n");

            for (String line : lines) {
                String[] entries = line.trim().split(":");

                for (String entry : entries) {
                    String currentString = entry.trim();

                    if (FOUND_FREQUENCY_KEY) {
                        frequency = Integer.valueOf(currentString);
                        break;
                    }

                    if (currentString.equalsIgnoreCase("frequency")) FOUND_FREQUENCY_KEY = true;
                }

                if (FOUND_FREQUENCY_KEY) break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return frequency;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        try {
            // Only the group owner continues, and its address is what the advertised service
            // carries.
            if (info.isGroupOwner) {
                groupOwnerAddress = info.groupOwnerAddress.getHostAddress();
                state = 2;
                // Passing this as the listener makes the reply arrive in onGroupInfoAvailable.
                wifiP2pManager.requestGroupInfo(channel, this);

            } else {
                state = -3;
            }
        } catch (Exception e) {
            state = -4;
        }
    }

    /**
     * Stays 0 until the first broadcast arrives, after which the receiver sets it to 1 or 2.
     */
    final int getP2pState() {
        return p2pState;
    }

    /**
     * Static nested receiver that holds an explicit owner reference. It updates the owner's
     * p2pState, and on connect it sets the shared static state and starts the connection-info
     * request chain.
     */
    static final class WifiP2pStateReceiver extends BroadcastReceiver {
        private WifiDirectManager owner = null;
        private WifiP2pManager.Channel channel = null;
        private WifiP2pManager manager = null;

        WifiP2pStateReceiver(WifiDirectManager owner, WifiP2pManager manager, WifiP2pManager.Channel channel) {
            this.owner = owner;
            this.channel = channel;
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            context = context.getApplicationContext();
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Record whether Wifi P2P mode is enabled or not
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                // Any state other than enabled, including a missing extra read as -1, counts as
                // disabled.
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    if (owner != null) owner.p2pState = 1;
                } else {
                    if (owner != null) owner.p2pState = 2;
                }

            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                NetworkInfo p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (p2pInfo.isConnected()) {
                    if (owner != null) owner.p2pState = 1;
                    WifiDirectManager.state = 1;
                    // We are connected with the other device, request connection
                    // info to find group owner IP
                    manager.requestConnectionInfo(channel, owner);
                } else {
                    if (owner != null) owner.p2pState = 2;
                }
            }
        }
    }
}
