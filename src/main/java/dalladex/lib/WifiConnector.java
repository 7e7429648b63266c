/*
 * Sets up the Wi-Fi side of the connection on top of WifiDirectConnector. Construction registers
 * enableWifi as the init callback, which reports a Wi-Fi state change event on the main thread.
 * When SystemUtil says saved networks should be disabled, the constructor disables each configured
 * network and remembers it. cycleWifi then disables them again after the base cycle, and shutdown
 * re-enables the remembered ones.
 */
package dalladex.lib;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import java.util.ArrayList;
import java.util.List;

final class WifiConnector extends WifiDirectConnector {
    private List<WifiConfiguration> savedNetworks;
    private WifiInfo connectedInfo;

    WifiConnector(Context context, SmartCamConnectParameters connectParams, WifiDirectConnector.JoinListener jl, WifiDirectConnector.DisconnectListener dl, MetricsRecorder mr) {
        super(context, connectParams, jl, dl, mr);
        savedNetworks = new ArrayList<>();

        logTag = "SCC_Connector";
        init(this::enableWifi);
        if (SystemUtil.shouldDisableSavedNetworks()) {
            restartScan();
        }
    }

    private void enableWifi() {
        SystemUtil.postToMain(WifiConnector::discoverPeers);
    }

    private static void discoverPeers() {
        EventReporter.reportEvent(new Callback.WifiStateChangeEvent(true));
    }

    private void restartScan() {
        // The connection info is read before any network is disabled, so shutdown can tell which
        // saved network was in use. A null entry ends the loop early and leaves the remaining
        // networks as they were.
        connectedInfo = wifiManager.getConnectionInfo();
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return;
        }
        for (WifiConfiguration wifiConfig : networks) {
            if (wifiConfig == null) {
                return;
            }
            wifiManager.disableNetwork(wifiConfig.networkId);
            savedNetworks.add(wifiConfig);
        }
    }

    final void start() {
        startListening();
    }

    final void ignoreDevice(String deviceName) {
        addIgnoredName(deviceName);
    }

    @Override
    final void cycleWifi() throws InterruptedException {
        super.cycleWifi();
        if (!SystemUtil.shouldDisableSavedNetworks()) {
            return;
        }
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) {
            return;
        }
        for (WifiConfiguration wifiConfig : networks) {
            if (wifiConfig == null) {
                return;
            }
            wifiManager.disableNetwork(wifiConfig.networkId);
        }
    }

    @Override
    final void shutdown() {
        super.shutdown();
        // Enabling with disableOthers true disables every other network, so the previously
        // connected one may switch the rest off. The second loop then re-enables all the others
        // without disabling anything.
        for (WifiConfiguration wifiConfig : savedNetworks) {
            boolean disableOthers = connectedInfo != null && connectedInfo.getNetworkId() == wifiConfig.networkId;
            wifiManager.enableNetwork(wifiConfig.networkId, disableOthers);
        }
        for (WifiConfiguration wifiConfig : savedNetworks) {
            if (connectedInfo == null || connectedInfo.getNetworkId() != wifiConfig.networkId) {
                wifiManager.enableNetwork(wifiConfig.networkId, false);
            }
        }
    }
}
