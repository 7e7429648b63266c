/*
 * Room data-access interface for VideoTrip rows, with UTCDateTimeConverter applied so DateTime
 * values are converted for storage and comparison. Trips are found by tripId or by status,
 * upserted by replacing on key conflict, and purged once they are submitted and old enough.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.TypeConverters;

import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;

import java.util.List;

import org.joda.time.DateTime;

@Dao
@TypeConverters(UTCDateTimeConverter.class)
public interface VideoTripDao {

    @Query("SELECT * FROM videoTrip WHERE tripId = :tripId")
    VideoTrip getTripByTripId(String tripId);

    /**
     * Returns rows with tripStatus above 0 and isSubmitted equal to 0; a NULL isSubmitted does not
     * match.
     */
    @Query("SELECT * FROM VideoTrip where tripStatus > 0  AND isSubmitted = 0" )
    List<VideoTrip> getCompleteUnsubmittedTrips();

    /**
     * A trip counts here only when its status is 0 and it has no end time.
     */
    @Query("SELECT * FROM VideoTrip where tripStatus = 0 AND tripEndDateTimeUtc IS NULL")
    List<VideoTrip> getIncompleteTrips();

    /**
     * Only submitted trips are removed, with an inclusive cutoff on the start time; returns the
     * number of rows deleted.
     */
    @Query("DELETE FROM VideoTrip " +
            "WHERE isSubmitted = 1 " +
            "AND tripStartDateTimeUtc <= :dateTime")
    int deleteTripsBefore(DateTime dateTime);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertTrip(VideoTrip trip);
}
