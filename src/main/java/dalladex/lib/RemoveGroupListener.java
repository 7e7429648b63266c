/*
 * No-op listener for removing a Wi-Fi Direct group; both results are ignored.
 */
package dalladex.lib;

import android.net.wifi.p2p.WifiP2pManager;

final class RemoveGroupListener implements WifiP2pManager.ActionListener {

  @Override
  public void onSuccess() {}

  @Override
  public void onFailure(int reason) {}
}
