/*
 * Carries one change date, read and written through UTCDateTimeConverter; with no @Entity, Room
 * can use it only as a query result or parameter type, not as a table.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.room.TypeConverters;

import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;

import org.joda.time.DateTime;

public class ChangeDateTimestamp {
    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime changeDate;
    public ChangeDateTimestamp() {}
    public ChangeDateTimestamp(DateTime changeDate) {
        this.changeDate = changeDate;
    }
}
