/*
 * Brings up the phone-side network a camera joins, either a tethering hotspot or a Wi-Fi Direct
 * group, and then probes the camera over TCP to see whether it answers. Each start routine polls
 * the platform with fixed sleeps until the radio reaches the wanted state or a retry cap runs out.
 * It then saves the outcome in the private "cameraConfPref" preferences: credentials on success,
 * -2 on failure. The load routines read that back as 1, -2, or -1 when nothing is stored. The mode
 * starters check cameraParams.connectionMode, require a stored success, start the network, hand
 * routing to the WifiConnector2 helper and finish with checkIfCameraModeInAPorSTA. A receiver
 * registered in the constructor clears the pending flags as Wi-Fi events arrive, and release
 * unregisters it.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.RemoteException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

final class CameraWifiConnector
{
	//------- private members -------//
    private SharedPreferences prefs = null;
	private Context context = null;
	//----------------------------------------------------------------------------//
	private WifiConnector2 wifiHelper = null;
	//----------------------------------------------------------------------------//
	private WifiDirectManager wifiDirectManager = null;
	
	/**
	 * Created lazily by the first hotspot method that needs it and dropped in release.
	 */
	private Packet.HotspotManager hotspotManager = null;
	
	private NetworkChecker networkStateMonitor = null;
	
	private CameraParams cameraParams;
	
	private WifiStateReceiver stateReceiver = null;
	
	/**
	 * Starts true and is cleared by WifiStateReceiver when scan results arrive; the two flags
	 * below are cleared the same way on connect and on disconnect events.
	 */
	boolean scanPending = true;
	
	boolean connectPending = true;
	
	boolean disconnectPending = true;

	/**
	 * Socket and address used only by the reachability probe; closeCameraSocket nulls both so each
	 * probe attempt builds them afresh.
	 */
	private Socket cameraSocket = null;
	
	private SocketAddress cameraAddress = null;
	
	//----------------------------------------------------------------------------//
	CameraWifiConnector(Context context, CameraParams cameraParams, WifiConnector2 wifiHelper)
    {
		this.context = context;
		this.cameraParams = cameraParams;
		
        if (this.prefs == null)
        {
            // MODE_PRIVATE keeps the stored hotspot and Wi-Fi Direct keys readable only by this
            // app.
            this.prefs = this.context.getSharedPreferences("cameraConfPref", Context.MODE_PRIVATE);
        }
		
		this.wifiHelper = wifiHelper;
		
		if (this.networkStateMonitor == null)
		{
			this.networkStateMonitor = new NetworkChecker(this.context.getApplicationContext());
		}
		
		if (this.stateReceiver == null)
		{
			this.stateReceiver = new WifiStateReceiver(this);
		}
		
		// Registration goes through the application context, so the receiver is not tied to the
		// caller's lifetime and stays active until release unregisters it.
		this.context.getApplicationContext().registerReceiver(this.stateReceiver,
				new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		this.context.getApplicationContext().registerReceiver(this.stateReceiver,
				new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		this.context.getApplicationContext().registerReceiver(this.stateReceiver,
				new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
    }
	
	//----------------------------------------------------------------------------//
	final void release()
	{
		// The receiver is nulled after unregistering so a second release call does not unregister
		// it twice.
		if (this.stateReceiver != null && this.context != null)
		{
			this.context.getApplicationContext().unregisterReceiver(stateReceiver);
			this.stateReceiver = null;
		}	
		
		try
		{
			// When this object owns a Wi-Fi Direct manager, this stops and clears it; otherwise it
			// asks the system to remove any existing P2P group. Failures are only printed so the
			// rest of the teardown still runs.
			this.removeWifiDirectGroup();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			
		if (this.wifiDirectManager != null)
		{
			this.wifiDirectManager.stop();
			this.wifiDirectManager = null;
		}
			
		if (this.networkStateMonitor != null)
		{
			this.networkStateMonitor.clearContext();
			this.networkStateMonitor = null;
		}
		
		if (this.hotspotManager != null)
		{
			this.hotspotManager = null;
		}
	}
	
	//----------------------------------------------------------------------------//
	final int enableWifi(boolean[] wifiWasEnabled) throws InterruptedException
	{
		int retVal = 1, waitCount = 0;
		wifiWasEnabled[0] = false;
		
		WifiManager wifiManager = (WifiManager)
				this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		boolean enabled = wifiManager.isWifiEnabled();
		
		if (!enabled)
		{
			// On restricted devices the request is made once through CaptureUtils and then only
			// polled; otherwise setWifiEnabled is re-sent on every pass.
			if (DeviceUtils.isWifiToggleRestricted(this.context))
			{
				CaptureUtils.setWifiEnabled(this.context, wifiManager, true);
				
				do
				{
					if (enabled)
					{
						break;
					}
					
					Thread.sleep(500);
					
					enabled = wifiManager.isWifiEnabled();
					
					waitCount++;
					// The cap is reached on the 61st half-second poll, so the wait gives up after
					// about 30 seconds.
					if (waitCount > 60)
					{
						retVal = -2;
						break;
					}
				} while(true);
			}
			else
			{
				do
				{
					if (enabled)
					{
						break;
					}
					
					wifiManager.setWifiEnabled(true);
					
					Thread.sleep(500);
					
					enabled = wifiManager.isWifiEnabled();
					
					waitCount++;
					if (waitCount > 60)
					{
						retVal = -2;
						break;
					}
				} while(true);
			}
		}
		
		if (retVal < 0)
		{
			// The failure is both reported as an event and written to the log file, so it can be
			// traced on the device.
			EventReporter.reportEvent(-5008);
			AppLogger.getInstance(this.context).logToFile("wifiConnectionConf", "enableAndCheckWifi", "Cannot enable wifi");
		}
		
		wifiWasEnabled[0] = enabled;
		return retVal;
	}
	
	//--------------------------------------------------------------------------------//
	final int disableHotspot() throws InterruptedException
	{
		if (this.hotspotManager == null)
		{
			// Built on first use, like in isHotspotEnabled and startHotspot, so any of the three
			// can be the first caller.
			this.hotspotManager = new Packet.HotspotManager(this.context.getApplicationContext());
		}
		
		int retVal = 1, waitCount = 0;
		boolean enabled = this.hotspotManager.isEnabled();
		
		do
		{
			if (!enabled)
			{
				break;
			}
			
			this.hotspotManager.setEnabled(false);
			
			Thread.sleep(1000);
			
			enabled = this.hotspotManager.isEnabled();
			
			waitCount++;
			if (waitCount > 5)
			{
				retVal = -2;
				break;
			}
		} while(true);
		
		if (retVal < 0)
		{
			EventReporter.insertAndReportEvent(this.context, -5007, "RequestedToDisableHotspot");
		}
		return retVal;
	}
	
	//--------------------------------------------------------------------------//
	final boolean isHotspotEnabled()
	{
		if (this.hotspotManager == null)
		{
			this.hotspotManager = new Packet.HotspotManager(this.context.getApplicationContext());
		}
		
		return this.hotspotManager.isEnabled();
	}
	
	//----------------------------------------------------------------------------//
	final boolean startHotspot(String[] ssid, String[] pwd, String[] gatewayAddress) throws InterruptedException
	{
		if (this.hotspotManager == null)
		{
			this.hotspotManager = new Packet.HotspotManager(this.context.getApplicationContext());
		}
		
		// The hotspot is only tried after Wi-Fi has been turned off; if Wi-Fi stays on, false is
		// returned without touching the hotspot.
		if (this.disableWifi() == -2)
		{
			return false;
		}
		
		int waitCount = 0;
		boolean enabled = this.hotspotManager.isEnabled();
		
		do
		{
			if (enabled)
			{
				break;
			}
			
			this.hotspotManager.setEnabled(true);
			
			Thread.sleep(1000);
			
			enabled = this.hotspotManager.isEnabled();
			
			waitCount++;
			// After six one-second attempts the loop stops, and the isEnabled check below decides
			// between success and failure.
			if (waitCount > 5)
			{
				break;
			}
		} while(true);
		
		boolean fRetVal = false;
		
		if (this.hotspotManager.isEnabled())
		{
			// The prefs are written only when start reports success; if the hotspot came up but
			// start failed, nothing is stored.
			fRetVal = this.hotspotManager.start(ssid, pwd, gatewayAddress);
			if (fRetVal)
			{
				if (this.prefs != null)
				{
					SharedPreferences.Editor editor = this.prefs.edit();
					if (editor != null)
					{
						editor.putBoolean("pref_storeCamConfFlag", true);
						// Flag 1 tells loadHotspotConfig that the ssid, key and gateway stored
						// beside it are valid.
						editor.putInt("pref_storeHotSpotFlag", 1);
						editor.putString("pref_hotspotssid", ssid[0]);
						editor.putString("pref_hotspotkey", pwd[0]);
						editor.putString("pref_hotspotmobipaddr", gatewayAddress[0]);
						editor.commit();
					}
				}
			}
		}
		else
		{
			//We were unable to enable the hotspot, store the failure for next time use
			if (this.prefs != null)
			{
				SharedPreferences.Editor editor = this.prefs.edit();
				if (editor != null)
				{
					editor.putBoolean("pref_storeCamConfFlag", true);
					// Flag -2 records the failure so loadHotspotConfig returns -2 and
					// startHotspotMode will not try again.
					editor.putInt("pref_storeHotSpotFlag", -2);
					editor.commit();
				}
			}
		}
		
		return fRetVal;
	}
	
	//--------------------------------------------------------------------------------//
	final int disableWifi() throws InterruptedException
	{
		int retVal = 1, waitCount = 0;
		WifiManager wifiManager = (WifiManager)
				this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		
		boolean enabled = wifiManager.isWifiEnabled();
		
		do
		{
			if (!enabled)
			{
				break;
			}
			
			wifiManager.setWifiEnabled(false);
			
			Thread.sleep(500);
			
			enabled = wifiManager.isWifiEnabled();
			
			waitCount++;
			if (waitCount > 10)
			{
				retVal = -2;
				break;
			}
		} while(true);
		
		return retVal;
	}
	
	//-----------------------------------------------------------------------------------//
	final int loadHotspotConfig(String[] ssid, String[] pwd, String[] gatewayAddress)
	{
		int retVal = -1;
		boolean prefValue = this.prefs.getBoolean("pref_storeCamConfFlag", false);
		
		if (prefValue)
		{
			retVal = this.prefs.getInt("pref_storeHotSpotFlag", -1);
			if (retVal == 1)
			{
				ssid[0] = this.prefs.getString("pref_hotspotssid", "0");
				pwd[0] = this.prefs.getString("pref_hotspotkey", "0");
				gatewayAddress[0] = this.prefs.getString("pref_hotspotmobipaddr", "0");
			}
		}
		
		return retVal;
	}
	
	//--------------------------------------------------------------------------------//
	final void storeWdsSsidVarying(boolean isVarying)
	{
		// While streaming, the value is always stored as not varying, whatever the caller passed.
		if (CameraStreamer.isStreaming())
		{
			isVarying = false;
		}
		
		if (this.prefs != null)
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			if (editor != null)
			{
				editor.putBoolean("pref_storeWDSSIDVaryingFlag", true);
				if (isVarying)
				{
					// 1 means varying and -2 means not varying, so getWdsSsidVaryingValue can use
					// -1 to mean never stored.
					editor.putInt("pref_storeWDSSIDVaryingValue", 1);
				}
				else
				{
					editor.putInt("pref_storeWDSSIDVaryingValue", -2);
				}
				
				editor.commit();
			}
		}
	}
	
	//------------------------------------------------------------------------------//
	final int getWdsSsidVaryingValue()
	{
		int ret = -1;
		boolean prefValue = this.prefs.getBoolean("pref_storeWDSSIDVaryingFlag", false);
		
		if (prefValue)
		{
			ret = this.prefs.getInt("pref_storeWDSSIDVaryingValue", -1);
		}
		
		return ret;
	}
	
	//----------------------------------------------------------------------------//
	final boolean isWifiDirectActive()
	{
		if (this.wifiDirectManager == null)
		{
			this.wifiDirectManager = new WifiDirectManager(this.context.getApplicationContext());
		}
		
		// State 1 is the same value tryWifiDirect checks before deciding whether to call start.
		return ((this.wifiDirectManager.getP2pState() == 1)? true : false);
	}
	
	//---------------------------------------------------------------------------//
	final int removeWifiDirectGroup() throws InterruptedException
	{
		int ret;
		if (this.wifiDirectManager != null)
		{
			this.wifiDirectManager.stop();
			this.wifiDirectManager = null;
			ret = 0;
		}
		else
		{
			ret = -1;
			WifiP2pManager wifiP2p = (WifiP2pManager)this.context.getApplicationContext().getSystemService(Context.WIFI_P2P_SERVICE);
			WifiP2pManager.Channel chnl = wifiP2p.initialize(this.context, this.context.getApplicationContext().getMainLooper(), null);
			// The null listener means the outcome of this asynchronous request is never seen here.
			wifiP2p.removeGroup(chnl, null);
		}
		
		return ret;
	}
	
	//----------------------------------------------------------------------------//
	final boolean startWifiDirect(String[] ssid, String[] pwd, String[] gatewayAddress, int[] channel) throws InterruptedException
	{
		// A failed first attempt gets one retry after the group is torn down and one second has
		// passed, so at most two attempts are made.
		boolean fRetVal = this.tryWifiDirect(ssid, pwd, gatewayAddress, channel);
		
		if (!fRetVal)
		{
			try
			{
				this.removeWifiDirectGroup();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			Thread.sleep(1000);
			
			fRetVal = this.tryWifiDirect(ssid, pwd, gatewayAddress, channel);
		}

		return fRetVal;
	}
	
	//---------------------------------------------------------------------------------//
	private boolean tryWifiDirect(String[] ssid, String[] pwd, String[] gatewayAddress, int[] channel) throws InterruptedException
	{
		if (this.wifiDirectManager == null)
		{
			this.wifiDirectManager = new WifiDirectManager(this.context.getApplicationContext());
		}
		
		if (this.wifiDirectManager.getP2pState() != 1)
		{
			// start is skipped when the P2P state is already 1, so an active group is reused
			// instead of restarted.
			this.wifiDirectManager.start();
		}
		
		int waitCount = 0;
		int wifiDirectState = 0;
		
		do
		{
			wifiDirectState = WifiDirectManager.getState();
			
			if (wifiDirectState == 4)
			{
				break;
			}
			
			if (wifiDirectState < 0)
			{
				break;
			}
			
			Thread.sleep(1000);
			
			waitCount++;
			if (waitCount > 20)
			{
				break;
			}
		} while(true);
		
		boolean fRetVal = false;
		
		// On success fillGroupInfo writes the group's ssid, key, gateway and channel into the
		// arrays, and those values are then saved under the Wi-Fi Direct keys.
		if (wifiDirectState == 4)
		{
			this.wifiDirectManager.fillGroupInfo(ssid, pwd, gatewayAddress, channel);
			
			fRetVal = true;
			
			if (this.prefs != null)
			{
				SharedPreferences.Editor editor = this.prefs.edit();
				if (editor != null)
				{
					editor.putBoolean("pref_storeCamConfFlag", true);
					editor.putInt("pref_storeWifiDirectFlag", 1);
					
					editor.putString("pref_wifidirectssid", ssid[0]);
					editor.putString("pref_wifidirectkey", pwd[0]);
					editor.putString("pref_wifidirectmobipaddr", gatewayAddress[0]);
					editor.putInt("pref_wifidirectfreqVal", channel[0]);
					
					editor.commit();
				}
			}
		}
		else if (wifiDirectState < 0)
		{
			//We were unable to enable the Wifi Direct. Store the failure.
			if (this.prefs != null)
			{
				SharedPreferences.Editor editor = this.prefs.edit();
				if (editor != null)
				{
					editor.putBoolean("pref_storeCamConfFlag", true);
					editor.putInt("pref_storeWifiDirectFlag", -2);
					editor.commit();
				}
			}
		}
		
		return fRetVal;
	}
	
	//-----------------------------------------------------------------------------------//
	final int loadWifiDirectConfig(String[] ssid, String[] pwd, String[] gatewayAddress, int[] channel)
	{
		int retVal = -1;
		boolean prefValue = this.prefs.getBoolean("pref_storeCamConfFlag", false);
		
		if (prefValue)
		{
			retVal = this.prefs.getInt("pref_storeWifiDirectFlag", -1);
			if (retVal == 1)
			{
				ssid[0] = this.prefs.getString("pref_wifidirectssid", "0");
				pwd[0] = this.prefs.getString("pref_wifidirectkey", "0");
				gatewayAddress[0] = this.prefs.getString("pref_wifidirectmobipaddr", "0");
				channel[0] = this.prefs.getInt("pref_wifidirectfreqVal", -1);
			}
		}
		
		return retVal;
	}
	
	//-----------------------------------------------------------------------------------------//
	final int startHotspotMode(String[] ssid, String[] pwd, String[] gatewayAddress)
	throws InterruptedException, RemoteException
	{
		// Modes 3 and 4 allow the hotspot path; mode 4 also allows Wi-Fi Direct in
		// startWifiDirectMode.
		boolean isHotspotNeeded = ((this.cameraParams.connectionMode == 3) ||
									(this.cameraParams.connectionMode == 4))? 
								true : false;
		
		if (isHotspotNeeded)
		{
			// Only a previously saved success (flag 1) lets the hotspot start, and the saved ssid,
			// key and gateway are what get passed on to startHotspot.
			if (this.loadHotspotConfig(ssid, pwd, gatewayAddress) == 1)
			{
				if (this.startHotspot(ssid, pwd, gatewayAddress))
				{
					this.wifiHelper.prepareHostedConnection(this.context.getApplicationContext());
					
					Thread.sleep(2000);
					
					// The probe gets 25 retries and mode 3, which selects the hosted connection
					// and its default camera address.
					return checkIfCameraModeInAPorSTA(25, (byte) 3);
				}
			}
		}
		
		// -1 covers every failure here: the wrong mode, no stored success, or the hotspot failing
		// to start.
		return -1;
	}
	
	//-----------------------------------------------------------------------------------//
	final int startWifiDirectMode(String[] ssid, String[] pwd, String[] gatewayAddress, int[] channel)
	throws InterruptedException, RemoteException
	{
		// Modes 0, 2 and 4 allow the Wi-Fi Direct path.
		boolean isWifiDirectNeeded = ((this.cameraParams.connectionMode == 0) ||
				(this.cameraParams.connectionMode == 4) ||
				(this.cameraParams.connectionMode == 2))? 
		true : false;
		
		if (isWifiDirectNeeded)
		{
			if (this.loadWifiDirectConfig(ssid, pwd, gatewayAddress, channel) == 1)
			{
		        //Enable wifi if not already enabled.
				boolean wfRestartedFlag[] = new boolean[1];
		        // Wi-Fi must be on before a P2P group can be created, so a failure to enable it
		        // returns -1 right away.
		        int retVal = this.enableWifi(wfRestartedFlag);
		        if (retVal == 1)
		        {
		        	if (!wfRestartedFlag[0])
		        	{
		        		Thread.sleep(2000);
		        	}
		        	
					if (this.startWifiDirect(ssid, pwd, gatewayAddress, channel))
					{
						this.wifiHelper.prepareHostedConnection(this.context.getApplicationContext());
						
						if (!wfRestartedFlag[0])
						{
			        		Thread.sleep(2000);
			        	}
						
						// Mode 2 falls into the else branch of the probe, which uses the hosted
						// connection and the third default address.
						return this.checkIfCameraModeInAPorSTA(20, (byte) 2);
					}
		        }
			}
		}
		
		return -1;
	}
	
	//----------------------------------------------------------------------------------------//
	final int checkIfCameraModeInAPorSTA(int retryCount, byte connectionMode)
	throws InterruptedException, RemoteException
	{
		String ipAddr;
		int checkCount = 0;
		int retVal = -1;
		
		// Mode 1 routes through the router connection; every other mode uses the hosted
		// connection.
		if (connectionMode == 1)
		{
			this.wifiHelper.prepareRouterConnection(this.context.getApplicationContext());
			ipAddr = "192.168.1.202";
		}
		else if (connectionMode == 3)
		{
			this.wifiHelper.prepareHostedConnection(this.context.getApplicationContext());
			ipAddr = "192.168.43.202";
		}
		else
		{
			this.wifiHelper.prepareHostedConnection(this.context.getApplicationContext());
			ipAddr = "192.168.49.202";
		}
		// A saved "ridecam_ip" replaces the per-mode default, and the port likewise comes from
		// "ridecam_port", falling back to 5677.
		ipAddr = PrefsStore.getString(this.context, "ridecam_ip", ipAddr);
		
		AppLogger.getInstance(this.context).logToFile("wifiConnectionConf", "checkIfCameraModeInAPorSTA", "connectionMode:"+(int)connectionMode+", ipAddr: "+ipAddr);
		
		if (this.cameraSocket == null)
		{
			this.cameraSocket = new Socket();
		}
		
		if (this.cameraAddress == null)
		{
			this.cameraAddress = new InetSocketAddress(ipAddr, PrefsStore.getInt(this.context, "ridecam_port", 5677));
		}
		
		do
		{
			// The interrupt check at the top of each pass lets a caller cancel a long probe
			// between attempts.
			if (Thread.currentThread().isInterrupted())
			{
				throw new InterruptedException();
			}
			
			try
			{
				// Restricted devices get a 3-second connect timeout instead of 1 second.
				if (DeviceUtils.isWifiToggleRestricted(this.context))
				{
					this.cameraSocket.connect(this.cameraAddress, 3000);
				}
				else
				{
					this.cameraSocket.connect(this.cameraAddress, 1000);
				}
				
				retVal = 1;
				
				break;
			}
			catch (Exception e)
			{
				checkCount++;
				
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					// A fresh InterruptedException is thrown because the caught one already
					// cleared the thread's interrupt flag.
					throw new InterruptedException();
				}
				
				// A Socket whose connect failed cannot be reused, so it is closed here and a new
				// one is built below; the routing is also prepared again before the next try.
				this.closeCameraSocket();
				
				if (connectionMode == 1)
				{
					this.wifiHelper.prepareRouterConnection(this.context.getApplicationContext());
				}
				else
				{
					this.wifiHelper.prepareHostedConnection(this.context.getApplicationContext());
				}
				
				if (this.cameraSocket == null)
				{
					this.cameraSocket = new Socket();
				}
				
				if (this.cameraAddress == null)
				{
					this.cameraAddress = new InetSocketAddress(ipAddr, PrefsStore.getInt(this.context, "ridecam_port", 5677));
				}
				
				// The count is checked after the pause, so retryCount 25 allows 26 failed connects
				// before giving up.
				if (checkCount > retryCount)
				{
					retVal = -1;
					break;		
				}
			}
		} while (true);
		
		AppLogger.getInstance(this.context).logToFile("wifiConnectionConf", "checkIfCameraModeInAPorSTA", "DONE with checkIfCameraModeInAPorSTA. connectionMode:"+(int)connectionMode+", ipAddr: "+ipAddr);
		this.closeCameraSocket();
		return retVal;
	}
	
	//---------------------------------------------------------------------------------//
	final private void closeCameraSocket()
	{
		if (this.cameraSocket != null)
		{
			try
			{
				this.cameraSocket.getOutputStream().flush();
			}
			catch (Exception e)
			{
				
			}
			
			try
			{
				this.cameraSocket.getOutputStream().close();
			}
			catch (Exception e)
			{
				
			}
			
			try
			{
				this.cameraSocket.getInputStream().close();
			}
			catch (Exception e)
			{
				
			}
			
			try
			{
				this.cameraSocket.close();
			}
			catch (IOException | NullPointerException e) 
			{				
			}
			
			this.cameraSocket = null;
			this.cameraAddress = null;
		}
	}
	
	//---------------------------------------------------------------------------------//
	static final class WifiStateReceiver extends BroadcastReceiver
	{
		private CameraWifiConnector owner = null;
		
		WifiStateReceiver(CameraWifiConnector parent)
		{
			this.owner = parent;
		}
		
		//-------------------------------------------------------//
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			String action = null;
			context.getApplicationContext();
			
			if (intent != null)
			{
				action = intent.getAction();
			}
			
			// A finished scan only clears scanPending; the scan results themselves are not read
			// here.
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
			{
				if (this.owner != null)
				{
					this.owner.scanPending = false;
				}
			}
			else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
			{
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();
				// Only CONNECTED and DISCONNECTED change anything; the other listed states are
				// accepted but ignored.
				switch(state)
				{
					case CONNECTED:
						if (this.owner != null)
						{
							this.owner.connectPending = false;
						}
						break;
						
					case CONNECTING:
						if (this.owner != null)
						{
						}
						break;
						
					case DISCONNECTING:
						if (this.owner != null)
						{
						}
						break;
						
					case FAILED:
						if (this.owner != null)
						{
						}
						break;
						
					case OBTAINING_IPADDR:
						if (this.owner != null)
						{
						}
						break;
						
					case DISCONNECTED:
						if (this.owner != null)
						{
							this.owner.disconnectPending = false;
						}
						break;
						
					default:
						break;
				}
			}
			else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action))
			{
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				
			}
			else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION.equals(action))
			{
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED);
				
				// The supplicant state is mapped to a network detailed state so the same connected
				// and disconnected handling can be used as above.
				NetworkInfo.DetailedState dState = WifiInfo.getDetailedStateOf(state);
				
				switch (dState)
				{
					case CONNECTED:
						if (this.owner != null)
						{
							this.owner.connectPending = false;
						}
						break;
						
					case CONNECTING:
						if (this.owner != null)
						{
						}
						break;
						
					case DISCONNECTING:
						if (this.owner != null)
						{
						}
						break;
						
					case FAILED:
						if (this.owner != null)
						{
							
						}
						break;
						
					case OBTAINING_IPADDR:
						if (this.owner != null)
						{
							
						}
						break;
						
					case DISCONNECTED:
						if (this.owner != null)
						{
							this.owner.disconnectPending = false;
						}
						break;
						
					default:
						break;
				}
			}
			else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
			{
				SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
				
				// COMPLETED means the supplicant finished associating, which this code treats as
				// connected.
				switch (state)
				{
					case COMPLETED:
						if (this.owner != null)
						{
							this.owner.connectPending = false;
						}
						break;
						
					case DISCONNECTED:
						if (this.owner != null)
						{
							this.owner.disconnectPending = false;
						}
						break;
					
					default:
						break;
				}
			}
		}
	}
}
