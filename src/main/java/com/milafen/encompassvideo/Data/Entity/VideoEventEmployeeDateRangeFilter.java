/*
 * Plain holder for a driver id and a start-to-end date range.
 */
package com.milafen.encompassvideo.Data.Entity;

import org.joda.time.DateTime;

public class VideoEventEmployeeDateRangeFilter {
    public DateTime dateRangeStart;
    public DateTime dateRangeEnd;
    public String driverId;
}
