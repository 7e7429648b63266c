package dalladex.lib;

/**
 * Summary of a closed, stored trip as TripStorageManager.getTripDetails reports it.
 */
public final class TripDetails {
    public String fleetId, assetId, tripId, driverId, tripStartTime, tripStopTime;
    public float tripDistance;
    public int violationEventCount;
    public LMLocation tripStartLocation, tripStopLocation;
}
