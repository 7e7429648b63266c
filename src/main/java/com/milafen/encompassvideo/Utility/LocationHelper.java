package com.milafen.encompassvideo.Utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.milafen.encompassvideo.Configuration.GlobalState;

/**
 * The device's most recent known location, from whichever provider has the newest fix.
 */
public class LocationHelper {
    private static final String LOGGER_TAG = "[LocationHelper]";

    // Returns null when no provider has a fix or the location permission is missing.
    public static Location getlocation() {
        LocationManager locationManager = (LocationManager) GlobalState.getInstance().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException ex) {
            Log.e(LOGGER_TAG, "Location permission missing", ex);
        }
        return best;
    }
}
