/*
 * Listens for wifi state broadcasts. When the device is connected to a network whose SSID contains
 * the camera prefix from app settings, it starts a firmware install on the camera.
 */
package com.milafen.encompassvideo.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.milafen.encompassvideo.Configuration.GlobalState;

public class WifiReceiver extends BroadcastReceiver {

    public WifiReceiver() {
        super();
    }

    @Override
    public void onReceive(Context intentContext, Intent intent) {
        // If the broadcast carries no network info, or the network is not connected, nothing
        // happens.
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if ((networkInfo != null) && (networkInfo.isConnected())) {
            WifiManager wifiManager = (WifiManager) intentContext.getSystemService(Context.WIFI_SERVICE);
            String ssid = wifiManager.getConnectionInfo().getSSID();
            String cameraSsidPrefix = GlobalState.getInstance().getAppSettings().getCameraWifiPrefix();
            // connected to the camera's wifi network
            if (ssid.contains(cameraSsidPrefix)) {
                CameraService.getInstance().installFirmware();
            }
        }
    }
}
