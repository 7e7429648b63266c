/*
 * Forwards platform location fixes to a callback. The constructor subscribes to whichever of the
 * network and GPS providers are enabled, asking on the main looper for updates at least 1000 ms
 * apart with no minimum distance, and logs the last GPS fix. close detaches the callback and
 * unsubscribes.
 */
package dalladex.lib;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class DirectLocationReceiver implements LocationListener, LocationSource {

	private LocationManager locationManager = null;
	private Context context;
	private LocationCallback2 listener;

	DirectLocationReceiver(Context context, LocationCallback2 listener) {
		this.listener = listener;
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean isGpsEnabled = false;
		boolean isNetworkEnabled = false;
		if(locationManager != null) {
			isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		// With neither provider enabled, nothing is requested and the receiver never reports.
		if (isGpsEnabled || isNetworkEnabled) {
			if (isNetworkEnabled && locationManager != null) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
						1000, 0, this, context.getMainLooper());
			}
			if (isGpsEnabled && locationManager != null) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						1000, 0, this, context.getMainLooper());
			}
		}
		AppLogger.getInstance(context).logDebug("DirectLocationReceiver",
				"DirectLocationReceiver",
				"Initialized android.location.LocationManager for location updates");
		AppLogger.getInstance(context).logToFile("DirectLocationReceiver",
				"DirectLocationReceiver",
				"Last know location:" + locationManager.getLastKnownLocation(
						LocationManager.GPS_PROVIDER));
	}

	@Override
	public void onLocationChanged(Location location) {
		AppLogger.getInstance(context).logToFile("DirectLocationReceiver", "onLocationChanged", location.toString());
		// The field is copied to a local so the null check and the call see the same reference,
		// even if close clears the field in between.
		LocationCallback2 listener = this.listener;

		if (listener != null) {
			listener.onNewLocation(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void close() {
		// The callback is cleared first, so a fix delivered while updates are being removed is
		// dropped; a SecurityException from the removal is only printed.
		listener = null;
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
}
