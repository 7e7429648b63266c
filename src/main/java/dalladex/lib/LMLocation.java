/*
 * Holds one location fix in a serializable, copyable form. It is filled from an Android Location
 * or from another LMLocation, and cleared with reset.
 */
package dalladex.lib;

import android.location.Location;

import java.io.Serializable;

public class LMLocation implements Serializable {
    double latitude, longitude, altitude;
    float speed, bearing, accuracy;
    boolean hasSpeed, isExternal;
    long timestamp;
    int speedSource, instanceNum;

    public LMLocation() {
    }

    /**
     * Copy constructor that copies all eleven fields.
     */
    LMLocation(LMLocation other) {
        copyFrom(other);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getSpeed() {
        return speed;
    }

    // Android reports 0 when a fix has no accuracy; external fixes carry -1 and are trusted.
    boolean isGoodAccuracy() {
        // For example, accuracy 30 passes, while 0 or 60 fails unless the fix is external.
        return isExternal || (accuracy > 0 && accuracy <= 50);
    }

    void copyFrom(LMLocation l) {
        latitude = l.latitude;
        longitude = l.longitude;
        altitude = l.altitude;
        speed = l.speed;
        bearing = l.bearing;
        accuracy = l.accuracy;
        hasSpeed = l.hasSpeed;
        isExternal = l.isExternal;
        timestamp = l.timestamp;
        speedSource = l.speedSource;
        instanceNum = l.instanceNum;
    }

    /**
     * Leaves instanceNum as it was, unlike the other copyFrom.
     */
    void copyFrom(Location l, int speedSource) {
        latitude = l.getLatitude();
        longitude = l.getLongitude();
        // -1 marks a missing altitude or speed, while hasSpeed keeps the speed flag explicitly.
        altitude = l.hasAltitude() ? l.getAltitude() : -1;
        hasSpeed = l.hasSpeed();
        speed = hasSpeed ? l.getSpeed() : -1;
        bearing = l.getBearing();
        accuracy = l.getAccuracy();
        isExternal = false;
        // The fix time comes from its elapsed-realtime stamp, converted to milliseconds and mapped
        // to wall time by SystemUtil, not from Location.getTime.
        timestamp = SystemUtil.toWallTime(l.getElapsedRealtimeNanos() / 1000000);
        this.speedSource = speedSource;
    }

    void reset() {
        latitude = longitude = altitude = 0;
        speed = bearing = accuracy = 0;
        hasSpeed = isExternal = false;
        timestamp = 0;
        speedSource = instanceNum = 0;
    }

    @Override
    public String toString() {
        // speedSource and instanceNum are left out of the text.
        return "LMLocation{lat=" + latitude + ", lon=" + longitude + ", alt=" + altitude + ", speed=" + speed
                + ", bearing=" + bearing + ", accuracy=" + accuracy + ", hasSpeed=" + hasSpeed
                + ", external=" + isExternal + ", ts=" + timestamp + "}";
    }
}
