/*
 * Reads and writes the fleet and asset ids kept in PrefsStore. Both methods lock the class, so
 * fleetDetails cannot run between the two writes of setFleetDetails.
 */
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
		SystemUtil.requireNonNull(context, "context cannot be null");
		Context appCtx = context.getApplicationContext();
		AppLogger.getInstance(appCtx).logDebug(TAG, "setFleetDetails", "fleetId=" + fleetId + " assetId=" + assetId);
		// The change is decided before writing. Both values are written even when unchanged, and
		// null ids are stored as given.
		boolean changed = !Objects.equals(PrefsStore.getFleetId(appCtx), fleetId)
			|| !Objects.equals(PrefsStore.getAssetId(appCtx), assetId);

		PrefsStore.putString(appCtx, "fleet_id", fleetId);
		PrefsStore.putString(appCtx, "asset_id", assetId);
		return changed;
	}
	/* Can return null */
	@Nullable
	static synchronized FleetDetails fleetDetails(Context context) {
		String fleetId = PrefsStore.getFleetId(context);
		String assetId = PrefsStore.getAssetId(context);

		// Returns null if either id is missing or empty, so callers get both ids or neither.
		if (SystemUtil.isNullOrEmpty(fleetId) || SystemUtil.isNullOrEmpty(assetId)) {
			return null;
		} else {
			return new FleetDetails(fleetId, assetId);
		}
	}
}
