/*
 * Holds shared app-wide values: locale-style Joda date formatters, work tags and a data key for
 * the background sync jobs, a speed conversion factor, a folder name, and the notification channel
 * and IDs.
 */
package com.milafen.encompassvideo.Utility;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Constants {
    // Date Format Constants
    public static final DateTimeFormatter ShortDateFormatter = DateTimeFormat.shortDate();
    public static final DateTimeFormatter ShortDateTimeFormatter = DateTimeFormat.shortDateTime();

    // Work Manager Constants
    // Data Sync
    public static final String DATA_SYNC_WORK_TAG = "SYNC_APP_DATA";
    public static final String PERIODIC_DATA_SYNC_WORK_TAG = "SYNC_ASSET_DATA";
    public static final String APPLICATION_SYNC_HAS_APPLICATION_DATA_KEY = "APPLICATION_SYNC_HAS_APPLICATION_DATA";

    // Misc
    public static final double METERSPERSECOND_TO_MPH_CONVERSION_VALUE = 2.23694D;
    public static final String VIDEO_FOLDER = "dalladex";

    // Notification Channel and ID constants
    public static final String NOTIFICATION_APP_RUNNING_CHANNEL_ID = "EncompassVideo-channel";
    /**
     * The two notification IDs differ, so a running-app notification and a trip notification can
     * be shown or replaced separately.
     */
    public static final int NOTIFICATION_APP_RUNNING_NOTIFICATION_ID = 8675999;
    public static final int NOTIFICATION_TRIP_IN_PROGRESS_NOTIFICATION_ID = 8675100;

}
