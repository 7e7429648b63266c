/*
 * One violation row: time, driver, trip, event type, video file, index, and position and speed
 * kept as strings.
 */
package com.milafen.encompassvideo.Models;

public class LightMetricDriverViolation {
    public String timestamp;
    public String driverId;
    public String driverName;
    public String tripId;
    public String eventType;
    public String eventVideoFile;
    public String timestampUTC;
    public String speed;
    public String latitude;
    public String longitude;
    public String accuracy;
    public int eventIndex;
}
