/*
 * Immutable position fix that the emitter compares with events through flat-earth approximations:
 * degrees of latitude become km at a fixed rate, and longitude spans shrink by the cosine of
 * latitude.
 */
package co.dalladex.locee;

/**
 * A position fix: degrees, bearing in degrees, speed in m/s, accuracy in metres.
 */
public class Location {
    private static final double KM_PER_DEG = 111.32;
    private final double latitude, longitude;
    private final float bearing, speed, accuracy;

    public Location(double latitude, double longitude, float bearing, float speed, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getBearing() { return bearing; }
    public float getSpeed() { return speed; }
    public float getAccuracy() { return accuracy; }

    static double kmToLat(double km) {
        return km / KM_PER_DEG;
    }

    static double kmToLon(double km, double lat) {
        // The cosine is floored at 0.01 so the divisor never reaches zero at the poles; at 60°
        // latitude 1 km is about 0.018° of longitude.
        return km / (KM_PER_DEG * Math.max(0.01, Math.cos(Math.toRadians(lat))));
    }

    /** Equirectangular distance in km, exact enough at tile scale. */
    double distanceKm(Location o) {
        double x = (o.longitude - longitude) * Math.cos(Math.toRadians((latitude + o.latitude) / 2));
        return Math.hypot(x, o.latitude - latitude) * KM_PER_DEG;
    }

    /** Bearing in degrees from this point to o. */
    double bearingTo(Location o) {
        double x = (o.longitude - longitude) * Math.cos(Math.toRadians((latitude + o.latitude) / 2));
        // atan2 of east over north gives 0 for due north and 90 for due east; adding 360 before
        // the modulo turns -90 into 270.
        return (Math.toDegrees(Math.atan2(x, o.latitude - latitude)) + 360) % 360;
    }

    static double bearingDiff(double a, double b) {
        // Smallest angle between two bearings, from 0 to 180: for 350 and 10, the difference 340
        // folds to 20.
        double d = Math.abs(a - b) % 360;
        return d > 180 ? 360 - d : d;
    }
}
