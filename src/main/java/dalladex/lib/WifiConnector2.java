/*
 * Connects the app's process to a camera's Wi-Fi network on Android and releases it again. A
 * one-shot ConnectivityManager callback binds the process to a Wi-Fi network, and
 * releaseNetworkCallback undoes the binding. connectToDashCamWifi is the main path. It checks the
 * current SSID, scans, picks an SSID that matches cameraParams.regex, re-adds that network through
 * addWifiToNetwork, then connects with connectWithNetId, or with connectWithoutNetId when
 * targeting Q, and confirms the result with waitForWifiConnection. The scanPending,
 * disconnectPending and connectPending flags on CameraWifiConnector are only set to true here;
 * each loop then sleeps a bounded number of times while a flag stays true. callbackCancelled,
 * guarded by lock, orders the callback against a release, and lastZeroScanTime limits how often a
 * zero-scan event is reported.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*
 * This class has functions which deals with Wifi networks
 * Connecting to the desired network, adding to the configured networks and disconnecting
 * from the other networks
 */
final class WifiConnector2
{
	/**
	 * Guards callbackCancelled and serialises onAvailable against releaseNetworkCallback, so a
	 * release either happens before the binding or is not overtaken by it.
	 */
	private final Object lock = new Object();
	/**
	 * requestWifiNetwork sets this to false and releaseNetworkCallback sets it to true; when it is
	 * true, a late onAvailable skips the binding but still unregisters itself.
	 */
	private boolean callbackCancelled = false;

	/**
	 * Kept for methods that have no Context parameter, such as startWifiScan and
	 * reportZeroScanResults, and for the isTargetingQ checks and receiver registration, even where
	 * a context argument is also passed.
	 */
	private Context context;
	/**
	 * Supplies the SSID regex, passphrase, skipScanning, stickToOneCamera and soft settings that
	 * steer scanning and network configuration.
	 */
	private CameraParams cameraParams;

	/**
	 * Built once in the constructor and reused for every request; on versions before API 21 it
	 * stays null, and the null checks in requestWifiNetwork and releaseNetworkCallback then skip
	 * the work.
	 */
	private ConnectivityManager.NetworkCallback networkCallback;
	/**
	 * Holds the SystemUtil.getAdjustedTime value of the last zero-scan report; starting at 0, the
	 * first report goes out once the adjusted time passes 60000.
	 */
	private long lastZeroScanTime = 0;

    WifiConnector2(Context context, CameraParams cameraParams)
    {
        this.context  = context;
        this.cameraParams = cameraParams;

        // ConnectivityManager.NetworkCallback exists only from API 21.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    {
		    networkCallback = new ConnectivityManager.NetworkCallback()
		    {
			    @Override
			    public final void onAvailable(final Network network)
			    {
				    super.onAvailable(network);
				    // onAvailable runs on a ConnectivityManager thread, so the check of
				    // callbackCancelled and the binding must be atomic with respect to
				    // releaseNetworkCallback.
				    synchronized (lock)
				    {
					    final ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext()
							    .getSystemService(Context.CONNECTIVITY_SERVICE);

					    if(!callbackCancelled)
					    {
						    try
						    {
							    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							    {
								    // Routes the process's new sockets through this Wi-Fi network
								    // instead of the system default network.
								    connectivityManager.bindProcessToNetwork(network);
							    }
							    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
							    {
								    // The API 21–22 form of the same process-wide binding.
								    ConnectivityManager.setProcessDefaultNetwork(network);
							    }
						    }
						    catch (Exception e)
						    {
							    e.printStackTrace();
						    }
					    }

					    try
					    {
						    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						    {
							    // Unregistering after the first onAvailable makes the request
							    // one-shot; the binding stays until resetProcessNetwork clears it.
							    // A failure here, for instance because the callback is no longer
							    // registered, is only printed.
							    connectivityManager.unregisterNetworkCallback(this);
						    }
					    }
					    catch (Exception e)
					    {
						    e.printStackTrace();
					    }
				    }
			    }
		    };
	    }
    }

	// True when there are no capabilities or they lack the Wi-Fi transport
	@TargetApi(21)
    private static boolean lacksWifiTransport(NetworkCapabilities myNWC)
    {
	    // Null capabilities count as lacking Wi-Fi, so a network that disappeared between listing
	    // and querying leads to a new request.
	    return myNWC == null || !myNWC.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /*
     * Function to request a network on wifi,
     * unless the process is already on a wifi network
     */
    @TargetApi(21)
    final void requestWifiNetwork(Context context) throws InterruptedException
    {
        synchronized (lock)
        {
	        // Clears any earlier release so the next onAvailable is allowed to bind.
	        callbackCancelled = false;
        }

	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

	        boolean networkRequired = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (connectivityManager != null)
                {
                    // From M on, only the network the process is bound to matters; with no
                    // binding, networkRequired stays true even when the system's default network
                    // is Wi-Fi.
                    Network boundedNetwork = connectivityManager.getBoundNetworkForProcess();
                    if(boundedNetwork != null)
                    {
                        networkRequired = lacksWifiTransport(connectivityManager.getNetworkCapabilities(boundedNetwork));
                    }
                }
            }
            else
            {
                // Before M there is no per-process query, so any Wi-Fi network known to the system
                // is taken as enough.
                if (connectivityManager != null)
	            {
		            for(Network network : connectivityManager.getAllNetworks())
                    {
	                    // Any network with the Wi-Fi transport clears the flag; with no networks
	                    // the value stays true.
	                    networkRequired = networkRequired && lacksWifiTransport(connectivityManager.getNetworkCapabilities(network));
                    }
                }
            }

            //If wifi transport is already available, there is no need to requestWifi
            if(!networkRequired)
            {
                return;
            }

            NetworkRequest.Builder requestor = new NetworkRequest.Builder();
            // Any Wi-Fi network satisfies this request; no SSID is specified.
            requestor.addTransportType( NetworkCapabilities.TRANSPORT_WIFI);
            try
            {
	            if (networkCallback != null && connectivityManager != null)
	            {
		            // The request stays registered until onAvailable or releaseNetworkCallback
		            // unregisters the callback.
		            connectivityManager.requestNetwork(requestor.build(), networkCallback);
	            }
                // The method does not wait for the binding: it returns after 100 ms whether or not
                // onAvailable has run. An interrupt is rethrown so the caller's thread can stop,
                // and other errors are only printed.
                Thread.sleep(100L);
            }
	        catch (InterruptedException e)
	        {
		        throw e;
	        }
	        catch (Exception e)
	        {
		        e.printStackTrace();
	        }
        }
    }

    /*
     * Function to release the wifi network request
     * and unbind the process from the network
     */
    @TargetApi(21)
    final void releaseNetworkCallback(Context context) throws InterruptedException
    {
	    synchronized (lock)
	    {
		    // Set inside the lock before unregistering, so an onAvailable already waiting on the
		    // lock finds it set and skips the binding.
		    callbackCancelled = true;

		    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		    if(networkCallback != null && connectivityManager != null)
		    {
			    try
			    {
				    // Errors are ignored, including the case where the callback already
				    // unregistered itself in onAvailable.
				    connectivityManager.unregisterNetworkCallback(networkCallback);
			    }
			    catch (Exception ignored)
			    {
			    }
		    }
	    }

	    // Runs outside the lock and clears any binding that onAvailable made earlier.
	    resetProcessNetwork(context);
    }

    /*
     * The camera's own network (router address): bind the process to Wi-Fi. A network the phone
     * hosts (hotspot, Wi-Fi Direct) needs no binding, so any binding is released.
     */
    final void connectPrimary(Context context) throws InterruptedException { requestWifiNetwork(context); }

    final void connectSecondary(Context context) throws InterruptedException { releaseNetworkCallback(context); }

    /**
     * prepareRouterConnection and prepareHostedConnection only forward to connectPrimary and
     * connectSecondary.
     */
    final void prepareRouterConnection(Context context) throws InterruptedException { connectPrimary(context); }

    final void prepareHostedConnection(Context context) throws InterruptedException { connectSecondary(context); }

    @TargetApi(21)
    static void resetProcessNetwork(Context context) {
	    try
	    {
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		    {
			    ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			    // Passing null removes the process binding, so traffic follows the system default
			    // network again.
			    connectivityManager.bindProcessToNetwork(null);
		    }
		    else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		    {
			    ConnectivityManager.setProcessDefaultNetwork(null);
		    }
	    }
	    catch (Exception e)
	    {
		    e.printStackTrace();
	    }
    }

    /*
     * This function removes the configured dash cam networks
     * and enables all the other configured wifi networks
     */
	@SuppressLint("NewApi")
	static void disableOtherWifiNetworks(final Context context, final String cameraRegex)
	{
		final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With no WifiManager, or with Wi-Fi off, nothing is changed, not even the final
		// reconnect.
		if (wifiManager == null || !wifiManager.isWifiEnabled())
		{
			return;
		}

		if(SystemUtil.isTargetingQ(context))
		{
			// Targeting Q, only a suggestion for the SSID currently connected is removed, and only
			// when that SSID matches the camera regex; quotes are stripped before the match.
			if(wifiManager.getConnectionInfo().getSSID().replace("\"", "").matches(cameraRegex))
			{
				WifiNetworkSuggestion desiredNetwork = new WifiNetworkSuggestion.Builder()
						.setSsid(wifiManager.getConnectionInfo().getSSID().replace("\"", ""))
						.build();

				wifiManager.removeNetworkSuggestions(Collections.singletonList(desiredNetwork));
			}
		}
		else
		{
			// Without Q targeting no suggestions are used; CaptureUtils.setWifiEnabled is called
			// with true instead.
			CaptureUtils.setWifiEnabled(context, wifiManager, true);
		}

		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		// getConfiguredNetworks can return null, in which case only the reconnect below runs.
		if(list != null)
		{
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "staticDisableDashCamWifiAndEnableOthers",
									"Disable all the wifi which isn't the desired one and enabling the required one. SSID size: " + list.size());

			for (WifiConfiguration item : list)
			{
				String currentNetworkSsid = item.SSID.replace("\"", "");
				// Camera entries are disabled and removed, and continue keeps them from being
				// re-enabled. For example, with regex CAM_.* and the entries CAM_01 and Home,
				// CAM_01 is removed and Home is enabled.
				if (currentNetworkSsid.matches(cameraRegex))
				{
					int networkId = item.networkId;
					wifiManager.disableNetwork(networkId);
					wifiManager.removeNetwork(networkId);
					continue;
				}

				if (item.SSID != null)
				{
					wifiManager.enableNetwork(item.networkId, false);
				}
			}
		}

		// Lets the system choose among the networks just re-enabled.
		wifiManager.reconnect();
	}

	/**
	 * Compares the raw configured SSID, quotes included, so callers must pass the quoted form, as
	 * addWifiToNetwork does. The last match wins. If nothing matches it returns -1; on an
	 * exception it returns whatever was found before it.
	 */
	private static int findNetworkIdBySsid(String ssid, Context context)
	{
		int networkId = -1;
		try
		{
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

			if(list != null)
			{
				for(WifiConfiguration configuration : list)
				{
					if(configuration.SSID.equals(ssid))
					{
						networkId = configuration.networkId;
					}
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return networkId;
	}

	private void reportZeroScanResults()
	{
		long currentTime = SystemUtil.getAdjustedTime();
		// At most one report per 60 s. For example, zero-scan calls at 100000, 130000 and 170000
		// report at 100000 and 170000 only.
		if((currentTime -  lastZeroScanTime) > 60 * 1000)
		{
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "sendLocationNotEnabledEvent",
					"Zero scan results, Location might not have been enabled");
			EventReporter.reportEvent(-185);
			lastZeroScanTime = currentTime;
		}
	}

	@SuppressLint("NewApi")
	static boolean hasActiveNetwork(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Targeting Q, only the presence of an active Network counts; otherwise the older
		// NetworkInfo must be connected or connecting.
		if(SystemUtil.isTargetingQ(context))
		{
			return (cm.getActiveNetwork() != null);
		}
		else
		{
			final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		}
	}

    /*
     * Function to connect to the DashCamera, if not already connected
     * This runs on a separate thread. Multiple threads can call this function simultaneously
     */
	@SuppressLint("NewApi")
	final void connectToDashCamWifi(Context context, int[] numOfAttemptsToConnectWifi, boolean[] wifiCamPresentInScan,
                                    CameraWifiConnector cameraWifiConnector, boolean connectOnlyKnown) throws InterruptedException
    {
        String dashCamWifiName = "", connectedSsid;
        boolean foundNetId = false, intensiveAttempts;
        int netId = 0;

        // numOfAttemptsToConnectWifi and wifiCamPresentInScan are one-element arrays used as
        // out-values: the counter goes up once per call, and the flag tells the caller whether a
        // camera SSID was chosen from the scan.
        AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi","Camera Params: "+ cameraParams.toJsonObject().toString() + ", " +"# of Attempts " + numOfAttemptsToConnectWifi[0]);
	    numOfAttemptsToConnectWifi[0]++;
	    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    if(wifiManager == null)
	    {
		    return;
	    }

	    String[] str = new String[1];
	    // str[0] receives the SSID that checkWifiConnected read, quotes included, and the boolean
	    // says whether it matches the camera regex.
	    boolean connectedStatus = checkWifiConnected(str, cameraWifiConnector, context);
	    connectedSsid = str[0];

	    // Scan and connect when not connected to the camera, or when the enabled flag
	    // asks for it and not only known networks are wanted
	    intensiveAttempts = !connectedStatus;
	    if(!connectOnlyKnown && WakeLockManager.enabled && !intensiveAttempts)
	    {
		    intensiveAttempts = true;
	    }

	    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", String.format("connectToDashCamWifi %s %s %b\n",
			    cameraParams.regex, connectedSsid, intensiveAttempts));

	    // The scan runs on every call, connected or not, and with true it also reports the
	    // matching SSIDs; only the block below depends on intensiveAttempts.
	    boolean scanStartFlag = startWifiScan(wifiManager, cameraWifiConnector, true);
	    if(intensiveAttempts)
	    {
		    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi","Before startScan: "+ scanStartFlag);

		    if(!scanStartFlag)
		    {
			    // A single retry, this time without reporting the camera list again.
			    scanStartFlag = startWifiScan(wifiManager, cameraWifiConnector, false);
		    }
		    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi","After startScan: "+ scanStartFlag);

		    if(scanStartFlag)
		    {
			    cameraWifiConnector.scanPending = true;
			    int scanPendingAttempts = 0;
			    // The flag is set again, so this waits even after startWifiScan's own wait. The
			    // counter runs 0 through 6, which is seven sleeps of 300 ms, unless scanPending
			    // turns false first.
			    while (cameraWifiConnector.scanPending && scanPendingAttempts <= 6)
			    {   //up to 2.1sec wait
				    Thread.sleep(300);
				    scanPendingAttempts++;
			    }
			    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "# of attempts to startScan: " + scanPendingAttempts);
		    }

		    // getScanResults returns the most recent results, which may come from an earlier scan
		    // if this one has not finished.
		    List<ScanResult> scanResults = wifiManager.getScanResults();
		    if(scanResults.size() == 0)
		    {
			    reportZeroScanResults();
		    }

		    wifiCamPresentInScan[0] = false;
		    boolean addWifiFallbackFlag = false;
		    if(scanResults != null)
		    {
			    ArrayList<String> suggestionList = new ArrayList<String>();
			    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "# of SSID in getScanResults: " + scanResults.size());

			    int multipleSsids = 0;
			    dashCamWifiName = "null";
			    String tmpWifiName = "";
			    // Collect the right SSID's as part of the scan result
			    for (ScanResult scanResult : scanResults)
			    {
			    	String scanResultSsid = scanResult.SSID;
				    // For each matching SSID the count goes up and tmpWifiName becomes that name.
				    // dashCamWifiName takes the last match that differs from
				    // WakeLockManager.tagSuffix. For example, with the scan CAM_A, Home, CAM_B and
				    // tagSuffix CAM_B, multipleSsids is 2, tmpWifiName is CAM_B and
				    // dashCamWifiName is CAM_A.
				    if(scanResultSsid.replace("\"", "").matches(cameraParams.regex))
				    {
					    wifiCamPresentInScan[0] = true;
				        tmpWifiName = scanResultSsid.replace("\"", "");
					    multipleSsids++;
					    if(!tmpWifiName.equals(WakeLockManager.tagSuffix.replace("\"", "")))
					    {
						    dashCamWifiName = tmpWifiName;
					    }
				        // Raw SSIDs are kept here, unlike startWifiScan's list, which strips
				        // quotes.
				        suggestionList.add(scanResultSsid);
				    }
			    }

			    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "wifiCamPresentInScan: " + wifiCamPresentInScan[0] + ", list: " + suggestionList.size());
			    EventReporter.listOfValidCamerasFound(this.context, suggestionList);

			    //More than 1 camera in the scan list while the enabled flag is set: don't pick one here
			    if(!connectOnlyKnown && wifiCamPresentInScan[0] && WakeLockManager.enabled && multipleSsids > 1)
			    {
				    wifiCamPresentInScan[0] = false;
					WakeLockManager.enabled = false;
				}

			    // Reaching this line, the enabled flag is always cleared, so it affects a single
			    // scan only.
			    if(WakeLockManager.enabled)
			    {
				    WakeLockManager.enabled = false;
			    }

			    // Take the last matching camera when the streamer's number is 0 and sticking to one camera, or in soft mode
			    if((!wifiCamPresentInScan[0] && multipleSsids > 0) && ((CameraStreamer.magicNum == 0 && cameraParams.stickToOneCamera) || cameraParams.soft))
			    {
				    wifiCamPresentInScan[0] = true;
			    }
			    else
			    {
				    dashCamWifiName = tmpWifiName;
			    }

			    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "wifiCamPresentInScan: " + wifiCamPresentInScan[0] + ", dashCamWifiName: " + dashCamWifiName);
			    int maxPriority = -1;  // -1 makes addWifiToNetwork use its highest priority
			    if(wifiCamPresentInScan[0])
			    {
				    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
				    // A null list is treated as empty, so no entry is found and addWifiToNetwork
				    // is called.
				    if(list == null)
				    {
					    list = new ArrayList<WifiConfiguration>();
				    }
				    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "list size: " + list.size() + ", dashCamWifiName: " + dashCamWifiName);

				    // Disable the configured entries of the camera's network
				    for(WifiConfiguration configuration : list)
				    {
					    String wifiName = configuration.SSID.replace("\"", "");
					    if(wifiName.equals(dashCamWifiName))
					    {
						    wifiManager.disableNetwork(configuration.networkId);
					    }
				    }

				    for (WifiConfiguration item : list)
				    {
					    // The maximum covers only the entries visited before the break. For
					    // example, with priorities 5, 9 (the match) and 12, maxPriority is 9.
					    if (item.priority > maxPriority)
					    {
						    maxPriority = item.priority;
					    }

					    String wifiName = item.SSID.replace("\"", "");
					    if (wifiName.equals(dashCamWifiName))
					    {	// Already in the configured networks
						    netId = item.networkId;

						    // remove the already added network so it gets added again
						    foundNetId = !wifiManager.removeNetwork(netId);

						    break;
					    }
				    }

				    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi", "list size: " + list.size() + ", dashCamWifiName: " + dashCamWifiName + ", foundNetId: " + foundNetId);

				    if(!foundNetId)
				    {
					    boolean[] flag = new boolean[1];
					    // addWifiToNetwork always sets flag[0] to true, so after any add here the
					    // retry further down is skipped.
					    netId = addWifiToNetwork(dashCamWifiName, wifiManager, maxPriority, context, flag);
					    addWifiFallbackFlag = flag[0];
				    }
			    }
		    } //end of scanResults!=null

		    if(wifiCamPresentInScan[0])
		    {
			    // Read again because the entries may have been removed or added above.
			    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			    if(list == null)
			    {
				    list = new ArrayList<WifiConfiguration>();
			    }
			    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi",
					    "Attempting to add the wifi. List size: " + list.size() + ", dashCamWifiName: " + dashCamWifiName);

			    // Without a configured match there is no connection attempt yet
			    connectedStatus = false;
			    foundNetId = false;
			    for(WifiConfiguration item : list)
			    {
			    	String wifiName = item.SSID.replace("\"", "");
				    if (wifiName.equals(dashCamWifiName))
				    {
					    // The id passed is netId as set in the block above, not item.networkId.
					    connectWithNetId(wifiManager, cameraWifiConnector, netId);

					    // Just check the status, if problem in connecting, move to the next stage
					    connectedStatus = waitForWifiConnection(str, cameraWifiConnector, context);

					    if(!connectedStatus && !addWifiFallbackFlag)
					    {
						    // only if the wifi wasn't added above: add it again and connect with the new netId
						    netId = addWifiToNetwork(wifiName, wifiManager, -1, context, new boolean[1]);
						    connectWithNetId(wifiManager, cameraWifiConnector, netId);

							// check after all these op if the wifi is connected
							connectedStatus = waitForWifiConnection(str, cameraWifiConnector, context);
					    }
					    foundNetId = true;
					    break;
				    }
			    }

			    // Targeting Q, the connection falls back to the path that needs no configured
			    // network id.
			    if(!connectedStatus && SystemUtil.isTargetingQ(this.context))
			    {
				    connectWithoutNetId(wifiManager, cameraWifiConnector, dashCamWifiName.replace("\"", ""));

				    // Just check the status, if problem in connecting, move to the next stage
				    connectedStatus = waitForWifiConnection(str, cameraWifiConnector, context);

					if(!connectedStatus)
					{
						AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi",
								"add the wifi. " + dashCamWifiName + ", netId: " + netId);

						boolean[] flag = new boolean[1];
						// Set so that the final 4-second recheck below also runs on this path.
						foundNetId = true;
						addWifiToNetwork(dashCamWifiName.replace("\"", ""), wifiManager, -1, context, flag);

						// retry the connection after adding the wifi
						connectWithoutNetId(wifiManager, cameraWifiConnector, dashCamWifiName.replace("\"", ""));
						connectedStatus = waitForWifiConnection(str, cameraWifiConnector, context);
					}
			    }

				if(foundNetId && !connectedStatus)
				{
					// A last check after 4 s. On P and later, if a scan was started, a further 25
					// s sleep spaces out the next startScan, which those versions throttle.
					Thread.sleep(4000);

					connectedStatus = checkWifiConnected(str, cameraWifiConnector, context);
					if(!connectedStatus && scanStartFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					{
						AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi",
								"Delaying the startScan. " + dashCamWifiName + ", netId: " + netId);

						Thread.sleep(25000);
					}
				}
		    }
		    else
		    {
			    // No camera was chosen: a 1 s pause, plus 25 s on P and later when a scan was
			    // started.
			    Thread.sleep(1000);
			    if(scanStartFlag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			    {
				    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi",
						    "Delaying the startScan. " + dashCamWifiName + ", netId: " + netId + ", scanPerformedFlag: " + scanStartFlag);
				    Thread.sleep(25000);
			    }
		    }
	    }

	    AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectToDashCamWifi","DONE with connectToDashCamWifi: , numOfAttemptsToConnectWifi: " + Arrays.toString(numOfAttemptsToConnectWifi) +", wifiCamPresentInScan: " + Arrays.toString(wifiCamPresentInScan));
    }

	@SuppressLint("NewApi")
	private int addWifiToNetwork(String dashSsid, WifiManager wifiManager, int maxPriority, Context context, final boolean[] addWifiFallbackFlag)
	{
		int netId = -1;
		// WifiConfiguration expects the SSID and the pre-shared key in double quotes.
		String dashCamWifiName = String.format("\"%s\"", dashSsid);
		String preSharedKey = String.format("\"%s\"", cameraParams.passphrase);
		final int maxPriorityLimit = 99999;
		// Priority rule: -1 or anything of 99999 and above becomes 99999, and any other value goes
		// up by one. For example, 12 becomes 13 and 99999 stays 99999.
		if(maxPriority == -1 || maxPriority >= maxPriorityLimit)
		{
			maxPriority = maxPriorityLimit;
		}
		else
		{
			maxPriority += 1;
		}

		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "addWifiToNetwork",
				"Adding the wifi which is the desired one. " + dashSsid + ", priority: " + maxPriority+", netId: " + netId);

		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.SSID = dashCamWifiName;
		wifiConfig.preSharedKey = preSharedKey;
		wifiConfig.priority = maxPriority;
		// The first attempt sets only SSID, key and priority. addNetwork returns -1 on failure,
		// and also returns -1 for apps targeting Q or later, which leads to the suggestion path
		// below.
		netId = wifiManager.addNetwork(wifiConfig);

		// netId == -1, then try with hidden SSID / WPA instead of WPA2
		if(netId == -1)
		{
			wifiConfig.status = WifiConfiguration.Status.ENABLED;
			wifiConfig.hiddenSSID = true;
			// The second attempt marks the network hidden and uses WPA-PSK key management.
			wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

			netId = wifiManager.addNetwork(wifiConfig);

			if(netId == -1)
			{
				// The third attempt widens the allowed ciphers and protocols: TKIP and CCMP, RSN
				// and WPA, plus the WEP40 and WEP104 group ciphers.
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

				netId = wifiManager.addNetwork(wifiConfig);
			}
		}

		if(netId == -1)
		{
			// fallback
			netId = findNetworkIdBySsid(dashCamWifiName, context);
		}

		// Still not added, try a network suggestion
		if(netId == -1 && SystemUtil.isTargetingQ(this.context))
		{
			// It starts with no permits, so tryAcquire blocks until the receiver releases one or
			// the timeout ends.
			final Semaphore callbackSemaphore = new Semaphore(0);
			WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder();
			builder.setSsid(dashSsid);
			builder.setWpa2Passphrase(cameraParams.passphrase);
			builder.setPriority(maxPriority);
			builder.setIsAppInteractionRequired(false);
			WifiNetworkSuggestion desiredNetwork = builder.build();
			int status = wifiManager.addNetworkSuggestions(Collections.singletonList(desiredNetwork));

			if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS)
			{
				BroadcastReceiver myReceiver = new BroadcastReceiver()
				{
					@Override
					public void onReceive(Context context, Intent intent)
					{
						callbackSemaphore.release();
					}
				};

				IntentFilter intentFilter = new IntentFilter(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
				// Registered on the application context and removed in the finally block, even
				// when the wait is interrupted.
				this.context.getApplicationContext().registerReceiver(myReceiver, intentFilter);

				try
				{
					// wait for the post connection broadcast or 20 seconds to run out
					callbackSemaphore.tryAcquire(20, TimeUnit.SECONDS);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// The method does not declare InterruptedException, so the interrupt flag is
					// restored instead; a later sleep by the caller will then throw.
					Thread.currentThread().interrupt();
				}
				finally
				{
					this.context.getApplicationContext().unregisterReceiver(myReceiver);
				}

				// 0 here means the suggestion was accepted; it is not the id of a configured
				// network.
				netId = 0;
			}
			else if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED)
			{
				// the app isn't allowed to add suggestions, report it
				EventReporter.reportEvent(new Callback.WifiSuggestionEvent(true));
			}
			else if(status != WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE)
			{
				builder = new WifiNetworkSuggestion.Builder();
				builder.setSsid(dashSsid);
				builder.setPriority(maxPriority);
				builder.setIsAppInteractionRequired(false);
				builder.setIsHiddenSsid(true);
				// The retry marks the SSID hidden and uses a WPA3 passphrase.
				builder.setWpa3Passphrase(cameraParams.passphrase);

				status = wifiManager.addNetworkSuggestions(Collections.singletonList(builder.build()));
				if(status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS)
				{
					netId = 0;
				}
			}
		}

		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "addWifiToNetwork",
				"DONE with Adding the wifi which is the desired one. " + dashSsid + ", priority: " + maxPriority+", netId: " + netId);

		// Always set to true, whether netId ended at -1, 0 or a real id.
		addWifiFallbackFlag[0] = true;
		return netId;
	}

	final void enableAllNetworks(final Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager != null)
		{
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			if (list != null)
			{
				AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "enableAllNetworks", "list:" + list.size());

				for (WifiConfiguration item : list)
				{
					String currentNetworkSsid = item.SSID.replace("\"", "");
					// Camera entries are only disabled here, not removed as in
					// disableOtherWifiNetworks, and no reconnect follows.
					if (currentNetworkSsid.matches(cameraParams.regex))
					{ //disable the configured networks for the DashCamera
						wifiManager.disableNetwork(item.networkId);
					}
					else if (item.SSID != null)
					{
                        wifiManager.enableNetwork(item.networkId, false);
					}
				}
			}
		}
	}

	/**
	 * One immediate check, then up to ten more at 1 s intervals. For example, if the check first
	 * succeeds on the third try, waitTime ends at 2; if it never succeeds, waitTime ends at 11.
	 */
	private boolean waitForWifiConnection(final String[] connectedSsid, CameraWifiConnector cameraWifiConnector, Context context) throws InterruptedException
	{
		// Just check the status, if problem in connecting, move to the next stage
		boolean connectedStatus = checkWifiConnected(connectedSsid, cameraWifiConnector, context);

		int waitTime = 0;
		while(!connectedStatus && ++waitTime <= 10)
		{
			Thread.sleep(1000);
			connectedStatus = checkWifiConnected(connectedSsid, cameraWifiConnector, context);
		}

		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "waitingForWifiConnection",
				"# of attempt to connect to Wifi: " + waitTime + ", connectedStatus: " + connectedStatus);

		return connectedStatus;
	}

	private boolean startWifiScan(WifiManager wifiManager, CameraWifiConnector cameraWifiConnector,
								  boolean captureListOfCameras) throws InterruptedException
	{
		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "callbacksOnRideCamAround",
				"Calling the method : " + cameraParams.skipScanning);

		boolean scanStartFlag = false;

		// With skipScanning set, no scan starts and the flag stays false, but the cached results
		// below are still read.
		if(!cameraParams.skipScanning)
		{
			if(SystemUtil.isTargetingQ(context))
			{
				if(!wifiManager.isWifiEnabled())
				{
					CaptureUtils.setWifiEnabled(context, wifiManager, true);

					int networkWaitAttempts = 4;
					// Waits at most four 500 ms sleeps, 2 s in total, for Wi-Fi to come on.
					while(!wifiManager.isWifiEnabled() && networkWaitAttempts > 0)
					{
						Thread.sleep(500);
						networkWaitAttempts--;
					}
				}

				scanStartFlag = wifiManager.startScan();
			}
			else
			{
				scanStartFlag = wifiManager.startScan();
			}
		}

		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "callbacksOnRideCamAround", "scanStartFlag: " + scanStartFlag);

		if(scanStartFlag)
		{
			// Same bounded wait as in the caller: at most seven 300 ms sleeps unless scanPending
			// turns false.
			cameraWifiConnector.scanPending = true;
			int scanResultAttempts = 0;
			while (cameraWifiConnector.scanPending && scanResultAttempts <= 6)
			{   //with 6 here, it'll wait for maximum of 2.1sec
				Thread.sleep(300);
				scanResultAttempts ++;
			}
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "callbacksOnRideCamAround", "waiting for Scan Result. # of Scan wait Attempts " + scanResultAttempts);
		}

		List<ScanResult> scanResults = wifiManager.getScanResults();
		if(scanResults.size() == 0)
		{
			reportZeroScanResults();
		}

		if(captureListOfCameras && scanResults != null)
		{
			ArrayList<String> suggestionList = new ArrayList<String>();
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "callbacksOnRideCamAround", "SSID list " + scanResults.size());

			// Collect the right SSID's as part of the scan result
			for (int i = 0; i < scanResults.size() ; i++)
			{
				// Quotes are stripped before both the match and the report.
				String scanResultSsid = scanResults.get(i).SSID.replace("\"", "");
				if ((scanResultSsid.matches(cameraParams.regex)))
				{
					suggestionList.add(scanResultSsid);
				}
			}

			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "callbacksOnRideCamAround", "SSID list found : " + suggestionList.size());
			EventReporter.listOfValidCamerasFound(context, suggestionList);
		}

        return scanStartFlag;
	}

	private void connectWithNetId(WifiManager wifiManager, CameraWifiConnector cameraWifiConnector, int netId) throws InterruptedException
	{
		int connectionAttempt = 0;

		// Three stages follow: disconnect, enable and reconnect. Each waits at most five 300 ms
		// sleeps on its pending flag, with the counter running 0 through 4.
		if(wifiManager.disconnect())
		{
			connectionAttempt = 0;
			cameraWifiConnector.disconnectPending = true;
			while (cameraWifiConnector.disconnectPending && connectionAttempt <= 4)
			{   //with 4 here, it'll wait for maximum of 1.5sec
				Thread.sleep(300);
				connectionAttempt ++;
			}
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectWithNetId"
					, "Disconnect from network. # of disconnect Attempts " + connectionAttempt);
		}

		// enable the network in order to connect it
		if(wifiManager.enableNetwork(netId, true))
		{
			connectionAttempt = 0;
			cameraWifiConnector.connectPending = true;
			while (cameraWifiConnector.connectPending && connectionAttempt <= 4)
			{   //with 4 here, it'll wait for maximum of 1.5sec
				Thread.sleep(300);
				connectionAttempt ++;
			}
			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectWithNetId"
					, "Enable network. # of enable Attempts " + connectionAttempt);
		}

		// Reset here because the enable stage may have been skipped.
		connectionAttempt = 0;
		if(wifiManager.reconnect())
		{
			cameraWifiConnector.connectPending = true;
			while (cameraWifiConnector.connectPending && connectionAttempt <= 4)
			{   //with 4 here, it'll wait for maximum of 1.5sec
				Thread.sleep(300);
				connectionAttempt ++;
			}

			AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectWithNetId"
					, "Reconnect network. # of enable Attempts " + connectionAttempt);
		}
	}

	// Connects through a network request, without a configured network id
	@RequiresApi(api = 29)
	private void connectWithoutNetId(WifiManager wifiManager, CameraWifiConnector cameraWifiConnector, String dashCamSsid) throws InterruptedException
	{
		boolean wifiEnabled = wifiManager.isWifiEnabled();
		if(!wifiEnabled)
		{
			CaptureUtils.setWifiEnabled(context, wifiManager, true);
		}

		// Waits at most 50 sleeps of 100 ms, 5 s in total, for Wi-Fi to turn on.
		int networkWaitAttempts = 50;
		while(!wifiEnabled && networkWaitAttempts > 0)
		{
			Thread.sleep(100);
			wifiEnabled = wifiManager.isWifiEnabled();
			networkWaitAttempts--;
		}

		if(wifiEnabled)
		{
			cameraWifiConnector.connectPending = true;
			int pollingLoop = 40;
			while (cameraWifiConnector.connectPending && pollingLoop > 0)
			{   // with maxPollingCount 40 and wait time of 1sec, we will wait for 40s max
				Thread.sleep(1000);
				pollingLoop --;
			}

			// Adds up to about 10 s more on top of the 40 s wait above.
			boolean connectedStatus = waitForWifiConnection( new String[1], cameraWifiConnector, context);

			// The explicit request is made only when the flag is still pending and the SSID check
			// also failed.
			if(cameraWifiConnector.connectPending && !connectedStatus)
			{
				WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder();
				// The specifier names this exact SSID with a WPA2 passphrase, unlike the
				// transport-only request in requestWifiNetwork.
				builder.setSsid(dashCamSsid);

				builder.setWpa2Passphrase (cameraParams.passphrase);
				WifiNetworkSpecifier specifier = builder.build();
				NetworkRequest.Builder networkBuilder = new NetworkRequest.Builder();
				networkBuilder.addTransportType (NetworkCapabilities.TRANSPORT_WIFI);
				networkBuilder.setNetworkSpecifier (specifier);

				NetworkRequest networkRequest = networkBuilder.build();
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				final WifiConnector2 connector2 = this;
				ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback()
				{
					@Override
					public void onAvailable(@NonNull Network network)
					{
						// Nothing is bound here, so this request does not change the process-wide
						// network.
						super.onAvailable(network);
					}

					@Override
					public void onUnavailable()
					{
						// onUnavailable runs when the request is not satisfied within the timeout.
						// With Wi-Fi on it reports the event; otherwise it tries to turn Wi-Fi on.
						if(wifiManager.isWifiEnabled())
						{
							EventReporter.reportEvent(new Callback.WifiSuggestionEvent(true));
						}
						else
						{
							CaptureUtils.setWifiEnabled(connector2.context, wifiManager, true);
						}
					}
				};

				// 1min for the request to be satisfied
				if (connectivityManager != null)
				{
					// If the request is not satisfied within 60000 ms, onUnavailable is called.
					connectivityManager.requestNetwork(networkRequest, networkCallback, 60000);
				}

				int pollingAttempts = 0;
				while (cameraWifiConnector.connectPending)
				{   // with 30 polls and wait time of 100ms, we will wait for about 3s max
					Thread.sleep(100);
					// Stops after 31 polls and reports WifiSuggestionEvent(false) once; it ends
					// earlier if connectPending turns false.
					if(++pollingAttempts > 30)
					{
						EventReporter.reportEvent(new Callback.WifiSuggestionEvent(false));
						break;
					}
				}

				AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "connectWithoutNetId", "Enable Network Attempt count:" + pollingAttempts);
			}
		}
	}
	//==============================================================================================
	// Check if Wifi Connected
	//==============================================================================================
	private boolean checkWifiConnected(final String[] str, CameraWifiConnector cameraWifiConnector, Context context)
			throws InterruptedException
	{
		String connectedWifiName = "";
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean[] turnedOnWifi = new boolean[1];
		// The turnedOnWifi result is not read afterwards.
		cameraWifiConnector.enableWifi(turnedOnWifi);

		boolean matchesRegex = false;
		if(wifiManager.isWifiEnabled())
		{
			WifiInfo info = wifiManager.getConnectionInfo();
			if(info != null)
			{
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
				// Only the CONNECTED and OBTAINING_IPADDR states count; in any other state
				// connectedWifiName stays empty.
				if(state == NetworkInfo.DetailedState.CONNECTED  || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
				{
					connectedWifiName = info.getSSID();  // Only the SSID is taken into consideration
				}
			}
		}
		else
		{
			// When Wi-Fi is off it is only turned on here, and the result comes from the empty
			// name.
			CaptureUtils.setWifiEnabled(this.context, wifiManager, true);
		}

		matchesRegex = connectedWifiName.replace("\"", "").matches(cameraParams.regex);
		AppLogger.getInstance(context).logToFile("WifiNetworkFunctions", "getTheWifiConnectedInfo", "Does the Wifi connected SSID matches with that in camera params:" + matchesRegex);

		// The SSID is returned as WifiInfo gives it, normally in quotes, while the match uses the
		// unquoted form.
		str[0] = connectedWifiName;
		return matchesRegex;
	}

}
