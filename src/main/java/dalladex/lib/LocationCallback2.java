/*
 * Receives Android Location objects; LocationTracker implements it for its location receiver.
 */
package dalladex.lib;

import android.location.Location;

interface LocationCallback2 {
    void onNewLocation(Location location);
}
