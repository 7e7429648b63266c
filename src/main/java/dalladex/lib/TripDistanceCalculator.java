package dalladex.lib;

import java.util.concurrent.atomic.AtomicLong;

class TripDistanceCalculator {
    private final static String TAG = "TripDistanceCalculator";

    private final CurrentStatus distanceCalculator;

    //Used to determine if the core stats is receiving external distance updates through the update API
    //OR if it has to fall back to updating the distance inside itself
    private final AtomicLong lastExternalDistanceCallTS = new AtomicLong(0);
    /**
     * A plain float, not atomic like the timestamp, so updates from several threads can be lost.
     */
    private float tripDistance = 0;

    TripDistanceCalculator() {
        this.distanceCalculator = new CurrentStatus();
    }

    private void setLastExternalDistanceCallTS(long ts) {
        lastExternalDistanceCallTS.set(ts);
    }

    private long getLastExternalDistanceCallTS() {
        return lastExternalDistanceCallTS.get();
    }

    /**
     * Uses locations only when no external increment came in the last 10 s. For example, external
     * at 100000 ms and now 108000: the gap is 8000, so the fix is skipped. The initial 0 allows
     * locations until the first external call.
     */
    private boolean shouldCalculateTripDistanceUsingLocation() {
        return SystemUtil.getAdjustedTime() - getLastExternalDistanceCallTS() > 10 * 1000;

    }

    void updateDistanceBasedOnNewLocation(LMLocation loc) {
        if (shouldCalculateTripDistanceUsingLocation() && loc.isGoodAccuracy()) {
            // The return value is added as distance.
            float dist = distanceCalculator.calculateSpeed(loc);
            incrementInternalTripDistance(dist);
        }
    }

    void incrementTripDistance(float delta) {
        setLastExternalDistanceCallTS(SystemUtil.getAdjustedTime());
        incrementInternalTripDistance(delta);
    }

    private void incrementInternalTripDistance(float delta) {
        this.tripDistance += delta;
    }

    float getTripDistance() {
        return this.tripDistance;
    }
}
