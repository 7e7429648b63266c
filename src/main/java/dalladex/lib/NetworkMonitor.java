/*
 * Decides whether the current connection may be used, and reports its type, subtype and signal
 * level. It reads these either through a ConnectivityManager network callback or through the older
 * NetworkInfo queries, depending on SystemUtil.isTargetingQ. On the callback path,
 * registerNetworkCallback creates a shared tracker that the callback fills with an active flag and
 * the latest capabilities. isNetworkAllowed, getWifiSsid and fillCurrentNetworkState each call
 * registerNetworkCallback before reading the tracker, so it exists by then. updateNetworkState
 * fills a caller-owned NetworkState once, then installs a telephony listener that keeps writing
 * into the same object until stopSignalListening detaches it.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import java.util.List;

final class NetworkMonitor {
  /**
   * Mutable snapshot filled by updateNetworkState, fillCurrentNetworkState and the telephony
   * listener; callers hold the instance and its fields change in place as events arrive.
   */
  static final class NetworkState {
    boolean connected;
    /**
     * -1 until a reading is stored, otherwise 0 to 4 from signalLevelFromDbm,
     * WifiManager.calculateSignalLevel with 5 levels, or SignalStrength.getLevel.
     */
    int signalLevel;
    /**
     * "WIFI" or "MOBILE" on the callback path, the NetworkInfo type name on the legacy path; the
     * listener only updates signal level when this equals "MOBILE" ignoring case.
     */
    String networkType;
    /**
     * Holds the SSID without quotes for Wi-Fi, or a radio technology name for mobile.
     */
    String subtype;
  }

  private Context context;
  /**
   * Static, so only one listener is attached per process; a later updateNetworkState call detaches
   * the previous one before installing its own.
   */
  private static PhoneStateListener phoneStateListener;
  /**
   * networkCallback and networkTracker are static and shared by every caller; once both are
   * non-null, registerNetworkCallback returns at once.
   */
  private static ConnectivityManager.NetworkCallback networkCallback;
  private static ChangeVolume networkTracker;

  @SuppressLint("NewApi")
  NetworkMonitor(Context context) {
    this.context = context;
    // Registration happens here so the tracker can start receiving events before the first query.
    registerNetworkCallback(this.context);
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  private static void registerNetworkCallback(Context context) {
    // Outside the callback path nothing is registered and networkTracker stays null, so only
    // callback-path code reads it.
    if (SystemUtil.isTargetingQ(context)) {
      if (networkCallback != null && networkTracker != null) {
        return;
      }

      ConnectivityManager connectivityManager = (ConnectivityManager) context
              .getApplicationContext()
              .getSystemService(Context.CONNECTIVITY_SERVICE);

      // The tracker is created before the ConnectivityManager null check; if the manager is null,
      // the tracker exists with no callback feeding it, and the next call replaces it.
      networkTracker = new ChangeVolume();

      if (connectivityManager != null) {
        if (networkCallback == null) {
          networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public final void onAvailable( final Network network ) {
              // Each callback refetches capabilities for the network instead of using the callback
              // argument, so the tracker holds whatever the manager reports at that moment.
              networkTracker.setNetworkCapabilities( connectivityManager.getNetworkCapabilities( network ) );
              connectivityManager.getLinkProperties( network );
              networkTracker.setActive( true );
            }

            @Override
            public final void onLost( final Network network ) {
              networkTracker.setActive( false );
            }

            @Override
            public final void onUnavailable() {
              networkTracker.setActive( false );
            }

            @Override
            public final void onLosing( final Network network, final int i ) { }

            @Override
            public final void onCapabilitiesChanged( final Network network, final NetworkCapabilities networkCapabilities ) {
              networkTracker.setNetworkCapabilities( connectivityManager.getNetworkCapabilities( network ) );
              connectivityManager.getLinkProperties( network );
            }

            @Override
            public final void onLinkPropertiesChanged( final Network network, final LinkProperties linkProperties ) {
              networkTracker.setNetworkCapabilities( connectivityManager.getNetworkCapabilities( network ) );
              connectivityManager.getLinkProperties( network );
            }

            @Override
            public final void onBlockedStatusChanged( final Network network, final boolean blocked ) {
              networkTracker.setNetworkCapabilities( connectivityManager.getNetworkCapabilities( network ) );
              connectivityManager.getLinkProperties( network );
              // A blocked network is treated as inactive, and unblocking makes it active again.
              networkTracker.setActive( !blocked );
            }
          };
        }

        final NetworkRequest request = new NetworkRequest.Builder()
                .build();

        // From API 24 the callback follows the system default network. Before that it follows
        // every network matching the empty request, so the latest event from any of them sets the
        // tracker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          connectivityManager.registerDefaultNetworkCallback( networkCallback );
        } else {
          connectivityManager.registerNetworkCallback( request, networkCallback );
        }
      }
    }
  }

  /**
   * Returns true only when the mode-specific check passes and the network is reported available.
   * For example, mode 0 on a connected Wi-Fi whose SSID is not excluded gives true.
   */
  @SuppressLint("NewApi")
  static boolean isNetworkAllowed(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.
            getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    if ( connectivityManager == null ) {
      return false;
    }

    NetworkInfo activeNetworkInfo = null;
    NetworkCapabilities capabilities = null;
    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);

    // Modes 0, 1 and 2 are read as Wi-Fi only, mobile only, and either; 2 is used when nothing is
    // stored.
    int connectionMode = PrefsStore.getInt(context, "connection_mode", 2);

    boolean networkAvailable = false;
    int type = -1;
    int subtype = -1;
    if ( SystemUtil.isTargetingQ( context ) ) {
      registerNetworkCallback( context );
      capabilities = connectivityManager.getNetworkCapabilities( connectivityManager.getActiveNetwork() );
      // A missing capabilities object or a lack of capability 19 rejects the network before the
      // mode is consulted.
      if ( capabilities == null || !capabilities.hasCapability( 19 ) ) { return false; }

      // On this path availability comes from the callback's last report rather than a direct
      // query, so it depends on the callback having already delivered an event.
      networkAvailable = networkTracker.isActive();
      // Wi-Fi Aware counts as Wi-Fi. A network with neither Wi-Fi nor cellular transport keeps
      // type -1, which both isUsableWifi and isTypeAllowed reject.
      if ( capabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI ) || capabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI_AWARE ) ) {
        type = ConnectivityManager.TYPE_WIFI;
      } else if ( capabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR ) ) {
        type = ConnectivityManager.TYPE_MOBILE;
      }
    } else {
      activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // With background data disabled, the method returns false regardless of mode.
      if ( activeNetworkInfo == null || !connectivityManager.getBackgroundDataSetting() ) { return false; }

      type = activeNetworkInfo.getType();
      subtype = activeNetworkInfo.getSubtype();
      networkAvailable = activeNetworkInfo.isAvailable() &&
          activeNetworkInfo.isConnectedOrConnecting();
    }

    boolean result = false;
    try {
        if (telephonyManager != null) {
          // The telephony data type overwrites the NetworkInfo subtype on the legacy path and
          // fills it on the callback path. Without a TelephonyManager, the callback path keeps -1,
          // which isTypeAllowed sends to default and rejects.
          subtype = telephonyManager.getDataNetworkType();
        }
        // A mode value other than 0, 1 or 2 leaves result false.
        if (connectionMode == 2) { // Wi-Fi or Mobile network
            result = isUsableWifi(context, type) || isTypeAllowed(type, subtype, connectionMode);
        } else if (connectionMode == 1) { // Mobile network only
            result = isTypeAllowed(type, subtype, connectionMode);
        } else if (connectionMode == 0) { // Wi-Fi only
            result = isUsableWifi(context, type);
        }

    } catch (SecurityException e){
        if (connectionMode == 2) { // Wi-Fi or Mobile network
          result = isUsableWifi(context, type) || isFallbackAllowed(context, connectionMode);
        } else if (connectionMode == 1) { // Mobile network only
          result = isFallbackAllowed(context, connectionMode);
        } else if (connectionMode == 0) { // Wi-Fi only
          result = isUsableWifi(context, type);
        }
    }

    // Non-short-circuit AND of two booleans: both must be true.
    return (result &  networkAvailable);
  }

  static String getWifiSsid(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    // A disabled Wi-Fi radio returns null without asking for connection info.
    if (wifiManager == null || !wifiManager.isWifiEnabled()) {
      return null;
    }
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo != null) {
      // On the callback path the SSID is returned whenever the tracker is active, without checking
      // that the active network is Wi-Fi; isUsableWifi only calls this after the type is already
      // TYPE_WIFI.
      if ( SystemUtil.isTargetingQ( context ) ) {
        registerNetworkCallback( context );
        if ( networkTracker.isActive() ) {
          return wifiInfo.getSSID();
        }
      } else {
        // The legacy path accepts a supplicant state that maps to CONNECTED or OBTAINING_IPADDR,
        // so a link still waiting for an address counts.
        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        if (detailedState == NetworkInfo.DetailedState.CONNECTED ||
            detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
          return wifiInfo.getSSID();
        }
      }
    }
    return null;
  }

  // True for a connected Wi-Fi whose SSID does not match the stored exclusion pattern
  private static boolean isUsableWifi(Context context, int type) {

    if (type == ConnectivityManager.TYPE_WIFI) {
      String ssid = getWifiSsid(context);
      if (ssid != null) {
        // getSSID wraps UTF-8 names in double quotes, and these are removed before matching.
        ssid = ssid.replace("\"", "");
        String excludedSsidPattern = PrefsStore.getString(context, "ridecam_regex");
        if (!SystemUtil.isNullOrEmpty(excludedSsidPattern)) {
          // String.matches needs the whole SSID to match. For example, pattern "Cam.*" and SSID
          // "\"CamNet\"" give "CamNet", which matches, so the network is refused.
          return !ssid.matches(excludedSsidPattern);
        }

        // An empty or absent pattern accepts any connected SSID.
        return true;
      }
    }
    return false;
  }

  /**
   * Only TYPE_MOBILE can pass. The listed 2G to 5G subtypes are accepted. An unknown subtype is
   * accepted unless the mode is 4, where debug mode decides. Any other subtype reaches default and
   * is rejected.
   */
  private static boolean isTypeAllowed(int type, int subtype, int connectionMode) {
    boolean result = false;
    // Types other than TYPE_MOBILE, including the -1 set when no transport matched, fall through
    // with result false.
    if ( type == ConnectivityManager.TYPE_MOBILE ) {
      switch( subtype ) {

        case TelephonyManager.NETWORK_TYPE_NR: // 5g
        case TelephonyManager.NETWORK_TYPE_LTE: // 4g
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_HSPA:

        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:

        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:

        case TelephonyManager.NETWORK_TYPE_UMTS: // 3g
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:

        case TelephonyManager.NETWORK_TYPE_EDGE: // 2g
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_IDEN:
          result = true;
          break;

        case TelephonyManager.NETWORK_TYPE_UNKNOWN: // unknown
          result = connectionMode == 4 ? SdkInstance.isDebugMode() : true;
          break;

        default:
          result = false;
          break;
      }
    }
    return result;
  }

  /**
   * On the Q path, a validated cellular network with capability 19 returns true. On the legacy
   * path, an allowed active network type returns true. Otherwise the method returns true only when
   * the mode is 4, the legacy type check failed, and debug mode is on.
   */
  private static boolean isFallbackAllowed(Context context, int connectionMode) {
    // t starts true, so on the callback path a failed capability check skips the debug-mode branch
    // below and returns false.
    boolean t = true;
    if ( SystemUtil.isTargetingQ( context ) ) {
      NetworkCapabilities networkCapabilities = networkTracker.getNetworkCapabilities();
      if ( networkCapabilities != null && networkCapabilities.hasTransport( NetworkCapabilities.TRANSPORT_CELLULAR ) &&
          networkCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_INTERNET ) &&
          networkCapabilities.hasCapability( 19 ) &&
          networkCapabilities.hasCapability( NetworkCapabilities.NET_CAPABILITY_VALIDATED ) ) {
        // upstream bandwidth is read but does not affect the result
        if ( networkTracker.getNetworkCapabilities().getLinkUpstreamBandwidthKbps() < 400) { }
        return true;
      }
    } else {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.
          getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if ( connectivityManager == null ) { return false; }

      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if ( activeNetworkInfo == null ||
          !activeNetworkInfo.isAvailable() ||
          !activeNetworkInfo.isConnected() ) {
        return false;
      }

      // The legacy branch reuses the whitelist, so for example an LTE active network with mode 1
      // returns true.
      t = isTypeAllowed( activeNetworkInfo.getType(), activeNetworkInfo.getSubtype(), connectionMode);
      if ( t ) { return true; }
    }

    if ( !t && connectionMode == 4 ) {
      return SdkInstance.isDebugMode();
    }
    return false;
  }

  @SuppressLint("NewApi")
  static void stopSignalListening(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().
            getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null && phoneStateListener != null) {
      // LISTEN_NONE stops callbacks; the static reference is kept, so a later updateNetworkState
      // call detaches it again harmlessly before replacing it.
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE );
    }
  }

  @SuppressLint("NewApi")
  static void updateNetworkState(Context context, NetworkState networkState) {
    registerNetworkCallback( context );
    // Resetting to -1 marks the level as unknown until the synchronous fill or a later callback
    // stores a reading.
    networkState.signalLevel = -1;

    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().
            getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      // Removes and replaces the static listener, and stopSignalListening later removes this one.
      if (phoneStateListener != null) {
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
      }
      // The anonymous listener captures context and networkState, so it keeps writing into the
      // caller's object after this method returns.
      phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
          super.onSignalStrengthsChanged(signalStrength);

          // networkType is set by fillCurrentNetworkState, so a signal event that arrives before
          // the first fill, or while on Wi-Fi, changes nothing.
          if (networkState != null && networkState.networkType != null) {
            if (networkState.networkType.equalsIgnoreCase("MOBILE")) {
              if (Build.VERSION.SDK_INT >= 23) {
                networkState.signalLevel = signalStrength.getLevel();
              } else {
                // for compatibility
                if (signalStrength.isGsm()) {
                  if (signalStrength.getGsmSignalStrength() != 99) { // unknown
                    // The GSM value is in ASU and is converted with dBm = 2 × ASU − 113; for
                    // example ASU 20 gives −73 dBm, which maps to level 3.
                    networkState.signalLevel = signalLevelFromDbm((signalStrength.getGsmSignalStrength() << 1) - 113);
                  }
                } else { // CDMA
                  networkState.signalLevel = signalLevelFromDbm(signalStrength.getCdmaDbm());
                }
              }
            }
          }
        }

        @Override
        public void onDataConnectionStateChanged(int state, int networkType) {
          // CONNECTING counts as connected, while SUSPENDED and any unlisted state count as
          // disconnected.
          switch (state) {
            case TelephonyManager.DATA_DISCONNECTED:
              networkState.connected = false;
              break;
            case TelephonyManager.DATA_CONNECTING:
              networkState.connected = true;
              break;
            case TelephonyManager.DATA_CONNECTED:
              networkState.connected = true;
              break;
            case TelephonyManager.DATA_SUSPENDED:
              networkState.connected = false;
              break;
            default:
              networkState.connected = false;
          }

          if (networkState.connected) {
            // On this branch subtype and signal come from the current Wi-Fi connection, not from
            // cell info.
            if (networkType == 18) { // iWLAN
              WifiInfo wifiInfo = getWifiInfo(context);
              if (wifiInfo != null) {
                networkState.subtype = wifiInfo.getSSID().replace("\"", "");
                networkState.signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
              }
            } else {
              fillCurrentNetworkState(context, networkState);
            }
          }
          // Calls the single-argument overload with the state only.
          super.onDataConnectionStateChanged(state);
        }
      };
      telephonyManager.listen(phoneStateListener, (PhoneStateListener.LISTEN_DATA_CONNECTION_STATE |
              PhoneStateListener.LISTEN_SIGNAL_STRENGTHS ));
    }

    // Gives the caller an immediate value without waiting for the first listener event.
    fillCurrentNetworkState(context, networkState);
  }

  @SuppressLint("NewApi")
  private static void fillCurrentNetworkState(Context context, NetworkState networkState) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.
            getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = null;
    TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);

    if ( SystemUtil.isTargetingQ( context ) ) {
      registerNetworkCallback( context );
      // Without a tracker the state is marked disconnected; on return, networkType and subtype
      // keep whatever earlier calls stored.
      networkState.connected = networkTracker != null ? networkTracker.isActive() : false;
      if ( !networkState.connected ) { return; }

      NetworkCapabilities capabilities = networkTracker.getNetworkCapabilities();
      if ( capabilities == null ) { return; }

      if ( capabilities.hasTransport( NetworkCapabilities.TRANSPORT_WIFI ) ) {
        networkState.networkType = "WIFI";
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
          networkState.subtype = wifiInfo.getSSID().replace("\"", "");
          // calculateSignalLevel with 5 levels yields 0 to 4, the same scale as
          // signalLevelFromDbm.
          networkState.signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
        }
      } else {
        networkState.networkType = "MOBILE";

        try {
          // A missing TelephonyManager falls back to 0, which is NETWORK_TYPE_UNKNOWN, so subtype
          // becomes "UNKNOWN".
          switch ( telephonyManager != null ? telephonyManager.getDataNetworkType() : 0 ) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
              networkState.subtype = "GPRS";
              break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
              networkState.subtype = "EDGE";
              break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
              networkState.subtype = "UMTS";
              break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
              networkState.subtype = "HSDPA";
              break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
              networkState.subtype = "HSUPA";
              break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
              networkState.subtype = "HSPA";
              break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              networkState.subtype = "HSPAP";
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
              networkState.subtype = "EVDO_0";
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
              networkState.subtype = "EVDO_A";
              break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
              networkState.subtype = "EVDO_B";
              break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
              networkState.subtype = "1xRTT";
              break;
            case TelephonyManager.NETWORK_TYPE_LTE:
              networkState.subtype = "LTE";
              break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
              networkState.subtype = "EHRPD";
              break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
              networkState.subtype = "IDEN";
              break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
              networkState.subtype = "UNKNOWN";
              break;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
              networkState.subtype = "TD_SCDMA";
              break;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
              networkState.subtype = "IWLAN";
              break;
            case TelephonyManager.NETWORK_TYPE_GSM:
              networkState.subtype = "GSM";
              break;
            case TelephonyManager.NETWORK_TYPE_NR:
              networkState.subtype = "NR";
              break;
            default:
              networkState.subtype = "UNKNOWN";
              break;
          }

          // The cell's dBm is turned into the same 0 to 4 level that the Wi-Fi paths store.
          networkState.signalLevel = signalLevelFromDbm(getCellSignalDbm(context));
        } catch ( SecurityException e ) {
          // If getDataNetworkType throws, both subtype and signalLevel keep their previous values;
          // if only the cell query throws, the new subtype stays.
          e.printStackTrace();
        }
      }
    } else {
      if (connectivityManager != null) {
        networkInfo = connectivityManager.getActiveNetworkInfo();
      }

      if (networkInfo != null) {
        // Connecting counts as connected here, matching the listener's handling of
        // DATA_CONNECTING.
        networkState.connected = networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();

        if (networkState.connected) {
          networkState.networkType = networkInfo.getTypeName();

          if (networkState.networkType.equalsIgnoreCase("WIFI")) {
            WifiInfo wifiInfo = getWifiInfo(context);
            if (wifiInfo != null) {
              networkState.subtype = wifiInfo.getSSID().replace("\"", "");
              networkState.signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            }
          } else {
            networkState.subtype = networkInfo.getSubtypeName();
            try {
              // A permission failure in the cell query leaves signalLevel at its earlier value,
              // which is -1 right after updateNetworkState resets it.
              networkState.signalLevel = signalLevelFromDbm(getCellSignalDbm(context));
            } catch (SecurityException e) {
            }
          }
        }
      }
    }
  }

  /**
   * Scans every reported cell, and each registered WCDMA, GSM, LTE or CDMA cell overwrites dbm, so
   * the last one in list order wins.
   */
  private static int getCellSignalDbm(Context context) throws SecurityException {
    // 0 is returned when no registered cell of these four kinds is found; signalLevelFromDbm maps
    // 0 to level 4.
    int dbm = 0;
    // Unlike the other lookups, this one uses the given context directly rather than its
    // application context.
    TelephonyManager mTelephonyManager = ( TelephonyManager ) context.getSystemService(Context.TELEPHONY_SERVICE);
    List<CellInfo> cellInfoList = mTelephonyManager != null ? mTelephonyManager.getAllCellInfo() : null;
    if (cellInfoList != null) {
      for (int i = 0; i < cellInfoList.size(); i++) {
        if (cellInfoList.get(i).isRegistered()) {
          if (cellInfoList.get(i) instanceof CellInfoWcdma) {
            CellInfoWcdma cellInfoWcdma =
                    (CellInfoWcdma) cellInfoList.get(i);
            dbm = cellInfoWcdma.getCellSignalStrength().getDbm();
          } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
            CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfoList.get(i);
            dbm = cellInfoGsm.getCellSignalStrength().getDbm();
          } else if (cellInfoList.get(i) instanceof CellInfoLte) {
            CellInfoLte cellInfoLte = (CellInfoLte) cellInfoList.get(i);
            dbm = cellInfoLte.getCellSignalStrength().getDbm();
          } else if (cellInfoList.get(i) instanceof CellInfoCdma) {
            CellInfoCdma cellInfoCdma =
                    (CellInfoCdma) cellInfoList.get(i);
            dbm = cellInfoCdma.getCellSignalStrength().getDbm();
          }
        }
      }
    }

    return dbm;
  }

  private static WifiInfo getWifiInfo(Context context) {
    WifiManager wifiManager = (WifiManager) context.getApplicationContext().
            getSystemService(Context.WIFI_SERVICE);

    return wifiManager != null ? wifiManager.getConnectionInfo() : null;
  }

  /**
   * Ten-decibel bands: −65 and above is 4, −75 is 3, −85 is 2, −95 is 1, and anything lower is 0.
   * For example −80 gives 2 and −96 gives 0.
   */
  private static int signalLevelFromDbm(int dbm) {
    int signalLevel = 0;
    if (dbm >= -65) {
      signalLevel = 4;
    } else if (dbm >= -75) {
      signalLevel = 3;
    } else if (dbm >= -85) {
      signalLevel = 2;
    } else if (dbm >= -95) {
      signalLevel = 1;
    } else {
      signalLevel = 0;
    }
    return signalLevel;
  }
}
