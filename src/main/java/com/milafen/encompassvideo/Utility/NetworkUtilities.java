/*
 * Reports whether the device can reach a network and, in a second step, the app's API server.
 * VerifyWebServiceConnection first calls VerifyNetworkConnection and only then asks the
 * NetworkDataService singleton to ping, logging both results.
 */
package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.milafen.encompassvideo.Services.NetworkDataService;

public class NetworkUtilities  {
    private static final String LOGGER_TAG = "[NetworkUtilities]";

    /**
     * Returns false for a null context or when the connectivity service reports no active network.
     * Otherwise the active network must be both available and connected.
     */
    public static boolean VerifyNetworkConnection(Context context) {

        if(context == null) { return false;}

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();
    }

    public static boolean VerifyWebServiceConnection(Context context)
    {
        boolean isNetworkAvailable = VerifyNetworkConnection(context);
        boolean isWebApiAvailable = false;

        // Only ping the web api when a network is available
        if (isNetworkAvailable)
        {
            isWebApiAvailable = NetworkDataService.getInstance().pingApiServer();
        }

        // Logging both flags shows whether a false result came from having no network or from the
        // API not answering.
        Log.d(LOGGER_TAG, String.format("VerifyWebServiceConnection isNetworkAvailable: [%b] isWebApiAvailable: [%b]",
                isNetworkAvailable, isWebApiAvailable));

        return (isNetworkAvailable && isWebApiAvailable);
    }

}
