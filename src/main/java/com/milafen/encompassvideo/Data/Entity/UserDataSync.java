/*
 * One row per employeeId holding a nullable lastVideoEventSyncDate column, which is written and
 * read through UTCDateTimeConverter.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;

import org.joda.time.DateTime;

@Entity(primaryKeys = { "employeeId" })
public class UserDataSync {

    @NonNull
    public String employeeId;

    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime lastVideoEventSyncDate;
}
