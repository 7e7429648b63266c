/*
 * Subscribes to fused location updates from Google Play Services in the constructor and forwards
 * the last location of each batch to an optional listener. close detaches the listener and
 * unregisters the callback.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

final class LocationUpdater extends LocationCallback implements LocationSource {
    private FusedLocationProviderClient locationClient = null;
    @Nullable private LocationCallback2 listener;

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the newest location in each batch is forwarded.
        if (listener != null) listener.onNewLocation(locationResult.getLastLocation());
    }

    @Override
    public final void close() {
        // Cleared first, so a callback that arrives during removal is ignored.
        listener = null;
        try {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(this);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    LocationUpdater(Context context, @Nullable LocationCallback2 listener) {
        AppLogger.logInfoLine("Using Google Play Services for Location");
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        this.listener = listener;
        LocationRequest locationRequest = new LocationRequest();
        // Requests updates about every second, no faster than every 500 ms, at high accuracy;
        // callbacks arrive on the main looper.
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationClient.requestLocationUpdates(locationRequest, this, context.getMainLooper());
    }
}
