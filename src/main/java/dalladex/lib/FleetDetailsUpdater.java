package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/* Gateway to fleet details access */
class FleetDetailsUpdater {
	final static String TAG = "FleetDetailUpdater";
	/* Returns true if either value actually changes */
	static synchronized boolean setFleetDetails(@NonNull Context context,
	                                             @Nullable String fleetId, @Nullable String assetId) {
		AppUtils.requireNonNull(context, "context cannot be null");
		Context appCtx = context.getApplicationContext();
		Logger2.getInstance(appCtx).logDebug(TAG, "setFleetDetails", "fleetId=" + fleetId + " assetId=" + assetId);
		// Computed before writing; a null stored value and a null argument count as unchanged.
		boolean changed = !Objects.equals(IdentityProvider.getFleetId(appCtx), fleetId)
			|| !Objects.equals(IdentityProvider.getAssetId(appCtx), assetId);

		// Written even when unchanged; null and empty values are stored as given.
		IdentityProvider.putString(appCtx, "fleet_id", fleetId);
		IdentityProvider.putString(appCtx, "asset_id", assetId);
		return changed;
	}
	/* Can return null */
	@Nullable
	static synchronized FleetDetails fleetDetails(Context context) {
		String fleetId = IdentityProvider.getFleetId(context);
		String assetId = IdentityProvider.getAssetId(context);

		if (AppUtils.isNullOrEmpty(fleetId) || AppUtils.isNullOrEmpty(assetId)) {
			return null;
		} else {
			return new FleetDetails(fleetId, assetId);
		}
	}
}
