/*
 * No-op listener for stopping Wi-Fi Direct peer discovery; both results are ignored.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

final class StopDiscoveryListener implements WifiP2pManager.ActionListener {

  @Override
  public void onSuccess() {}

  @Override
  public void onFailure(int reason) {}
}
