package dalladex.lib.testutil;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Wi-Fi P2P as seen next to one SmartCam: discovery finds the peer named {@link #peerName}, and a
 * connect to it joins the group it owns (the broadcasts a phone gets).
 */
@Implements(WifiP2pManager.class)
public class ShadowSmartCamP2p extends ShadowWifiP2pManager {
    public static volatile String peerName;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    @Override
    protected WifiP2pManager.Channel initialize(android.content.Context context, Looper looper, WifiP2pManager.ChannelListener listener) {
        handler = new Handler(looper);
        return super.initialize(context, looper, listener);
    }

    private WifiP2pDevice peer() {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = peerName;
        device.deviceAddress = "02:00:00:00:45:45";
        return device;
    }

    private void succeed(WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            handler.post(listener::onSuccess);
        }
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList list = new WifiP2pDeviceList();
        if (peerName != null) {
            list.update(peer());
        }
        handler.post(() -> listener.onPeersAvailable(list));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        succeed(listener);
    }

    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, android.net.wifi.p2p.WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        succeed(listener);
        WifiP2pGroup group = new WifiP2pGroup();
        group.setOwner(peer());
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, info).putExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP, group));
    }
}
