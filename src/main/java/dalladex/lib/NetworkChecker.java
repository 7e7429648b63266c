/*
 * Decides whether the device's active network may carry data or files, and probes local interfaces
 * for a reachable address. When SystemUtil.isTargetingQ holds, the decisions read
 * NetworkCapabilities of the active network; otherwise they read the older NetworkInfo type and
 * subtype. Both TransferPolicy default methods start from isDataNetworkUsable, and canFileTx then
 * adds a Wi-Fi requirement unless the stored connection mode is 2. findReachableHost needs no
 * context and writes its findings into an array the caller supplies.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NetworkChecker {

    /**
     * Returns null when the connectivity service is unavailable or no network is active, so
     * callers must handle both cases.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) { return null; }
        return cm.getActiveNetworkInfo();
    }

    /**
     * There are two null exits: no connectivity service, or no active network.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        Network activeNetwork = cm.getActiveNetwork();
        if (activeNetwork == null) {
            return null;
        }
        return cm.getNetworkCapabilities(activeNetwork);
    }

    /**
     * Implementers inherit both checks. Neither check keeps state, so each call queries the
     * connectivity service again.
     */
    interface TransferPolicy {

        default boolean canDataTx(Context context) {
            return isDataNetworkUsable(context);
        }

        /**
         * A file transfer first needs a usable data network. If PrefsStore then reports mode 2,
         * any such network is accepted; otherwise only Wi-Fi passes. A validated cellular link
         * therefore fails here even though canDataTx accepts it.
         */
        default boolean canFileTx(Context context) {
            if (!isDataNetworkUsable(context)) {
                return false;
            }
            if (PrefsStore.getConnectionMode(context) == 2) {
                return true;
            }
            if (SystemUtil.isTargetingQ(context)) {
                NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);
                if (capabilities != null) {
                    return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
                // No capabilities means no active network, which is treated as not Wi-Fi.
                return false;
            } else {
                NetworkInfo networkInfo = getActiveNetworkInfo(context);
                return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
    }


    /**
     * SuppressLint covers the API-23 capabilities call, which this method makes only inside the
     * isTargetingQ branch.
     */
    @SuppressLint("NewApi")
    private static boolean isDataNetworkUsable(Context context) {

        if (SystemUtil.isTargetingQ(context)) {

            NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);
            if (capabilities == null) {
                return false;
            }

            // Wi-Fi is accepted without checking validation. Cellular must also be
            // internet-capable, foreground and validated. Any other transport, such as Ethernet or
            // VPN, passes only in debug mode.
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                        && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }

            return SdkInstance.isDebugMode();
        }

        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo == null) {
            return false;
        }

        // On this path a network that is still connecting already counts as usable.
        if (!networkInfo.isConnectedOrConnecting()) {
            return false;
        }

        int networkType = networkInfo.getType();
        int networkSubType = networkInfo.getSubtype();

        if (networkType == ConnectivityManager.TYPE_WIFI) {
            return true;
        }

        if (networkType != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }

        // The listed 2G, 3G and LTE subtypes, plus UNKNOWN, pass. Any unlisted subtype, such as
        // NETWORK_TYPE_NR, falls to default and passes only in debug mode.
        switch (networkSubType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:

            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;

            default:
                return SdkInstance.isDebugMode();

        }

    }

    /**
     * Set by the constructor; after clearContext it is null.
     */
    private Context context;

    NetworkChecker(Context context) {
        this.context = context;
        this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    final void clearContext() {
        this.context = null;
    }

    /**
     * info must hold at least three slots: address, hardware address and interface name. Returns
     * true only if the last candidate examined answered isReachable within 300 ms. When no
     * candidate answers, info may still hold data from an unreachable one.
     */
    static boolean findReachableHost(String[] info) {
        boolean isFound = false;
        BufferedReader tBufferedReader = null;
        // Scans interfaces that are not loopback or virtual and that report a hardware address.
        // Each address is pinged, and IPv4-form ones are recorded. The outer loop tests isFound,
        // so the scan stops at the first reachable address.
        if (SystemUtil.isQOrAbove()) {
            try {
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (!isFound && interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    if (!networkInterface.isLoopback() && !networkInterface.isVirtual()) {
                        if (networkInterface.getHardwareAddress() == null) {
                            continue;
                        }
                        Enumeration<InetAddress> addressEnumeration = networkInterface.getInetAddresses();
                        while (addressEnumeration.hasMoreElements()) {
                            InetAddress tInetAddress = addressEnumeration.nextElement();
                            // Each call blocks for up to 300 ms, so the scan takes longer the more
                            // addresses there are.
                            boolean isReachable = tInetAddress.isReachable(300);
                            // Patterns.IP_ADDRESS matches dotted IPv4 text, so IPv6 addresses are
                            // pinged but never recorded.
                            Matcher macMatcher = Patterns.IP_ADDRESS.matcher(tInetAddress.getHostAddress());
                            if (macMatcher.matches()) {
                                info[0] = tInetAddress.getHostAddress();
                                info[1] = Arrays.toString(networkInterface.getHardwareAddress());
                                info[2] = networkInterface.getDisplayName();
                                isFound = isReachable;
                                if (isReachable) {
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Older builds read the kernel ARP table, whose columns are IP address, HW type,
                // Flags, HW address, Mask and Device. The header line splits so that index 3 is
                // "type", which fails the MAC pattern and is skipped.
                tBufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
                String tStr;
                while ((tStr = tBufferedReader.readLine()) != null) {
                    String[] tSplit = tStr.split(" +");
                    if (tSplit != null && tSplit.length >= 4) {
                        String tMacAddress = tSplit[3];
                        Matcher results = Pattern.compile("..:..:..:..:..:..").matcher(tMacAddress);
                        if (results.matches()) {
                            boolean tIsReachable = InetAddress.getByName(tSplit[0]).isReachable(300);
                            info[0] = tSplit[0];
                            info[1] = tSplit[3];
                            // A line with fewer than six columns throws here. The empty catch
                            // below then ends the scan, and the method returns the result so far.
                            info[2] = tSplit[5];//wlan0
                            isFound = tIsReachable;
                            if (tIsReachable) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Closing in finally releases the reader after an early break or an exception.
                if (tBufferedReader != null) {
                    try {
                        tBufferedReader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return isFound;
    }

}
