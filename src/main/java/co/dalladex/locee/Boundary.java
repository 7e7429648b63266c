package co.dalladex.locee;

/**
 * Latitude/longitude box; the corners may be given in any order.
 */
public final class Boundary {
    private final double latMin, lonMin, latMax, lonMax;

    public Boundary(double lat1, double lon1, double lat2, double lon2) {
        latMin = Math.min(lat1, lat2);
        latMax = Math.max(lat1, lat2);
        lonMin = Math.min(lon1, lon2);
        lonMax = Math.max(lon1, lon2);
    }

    public double getLatMin() { return latMin; }
    public double getLonMin() { return lonMin; }
    public double getLatMax() { return latMax; }
    public double getLonMax() { return lonMax; }

    /** True when the point lies inside the box shrunk by marginKm on every side. */
    boolean contains(double lat, double lon, double marginKm) {
        double dLat = Location.kmToLat(marginKm), dLon = Location.kmToLon(marginKm, lat);
        return lat >= latMin + dLat && lat <= latMax - dLat && lon >= lonMin + dLon && lon <= lonMax - dLon;
    }

    double area() {
        return (latMax - latMin) * (lonMax - lonMin);
    }

    /** Share of this box's area that other covers. */
    double overlap(Boundary other) {
        double h = Math.min(latMax, other.latMax) - Math.max(latMin, other.latMin);
        double w = Math.min(lonMax, other.lonMax) - Math.max(lonMin, other.lonMin);
        return h <= 0 || w <= 0 || area() <= 0 ? 0 : h * w / area();
    }

    @Override
    public String toString() {
        return "[" + latMin + "," + lonMin + " - " + latMax + "," + lonMax + "]";
    }
}
