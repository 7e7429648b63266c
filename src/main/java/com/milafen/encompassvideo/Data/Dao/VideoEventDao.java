/*
 * Room data-access interface for VideoEvent rows, with UTCDateTimeConverter registered on the
 * interface so DateTime arguments and fields are stored and compared in converted form. It
 * provides lookups by id, by driver and event type, by date range and by a full set of event
 * details. It also offers a query for unsubmitted events, a purge of old submitted events, and
 * single-row insert and update.
 */
package com.milafen.encompassvideo.Data.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.TypeConverters;
import androidx.room.Update;

import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Data.Entity.VideoEvent;

import java.util.List;

import org.joda.time.DateTime;

@Dao
@TypeConverters(UTCDateTimeConverter.class)
@SuppressWarnings("unused")
public interface VideoEventDao {
    @Query("SELECT * FROM VideoEvent")
    LiveData<List<VideoEvent>> getAllEvents();

    @Query("SELECT * FROM VideoEvent WHERE id = :id LIMIT 1")
    VideoEvent getEventById(int id);

    @Query("SELECT * FROM VideoEvent WHERE eventType = :eventType AND driverId = :driverId")
    @TypeConverters(UTCDateTimeConverter.class)
    List<VideoEvent> getEventsByDriver(int eventType, String driverId);

    /**
     * The range is half-open: start is included and end excluded, so adjacent ranges such as
     * 00:00–24:00 and 24:00–48:00 count an event at 24:00 only once. The LiveData count updates
     * when the table changes.
     */
    @Query(
            "SELECT COUNT(*) " +
                    "FROM VideoEvent " +
                    "WHERE eventType = :eventType " +
                    "AND driverId = :driverId " +
                    "AND eventDateTime >= :start " +
                    "AND eventDateTime < :end"
    )
    LiveData<Integer> getEventCountByDriverAndDateRange(
            int eventType, String driverId, DateTime start, DateTime end
    );

    /**
     * Uses the same half-open range as the count query, so it returns exactly the rows that query
     * counts.
     */
    @Query(
            "SELECT * " +
                    "FROM VideoEvent " +
                    "WHERE eventType = :eventType " +
                    "AND driverId = :driverId " +
                    "AND eventDateTime >= :start " +
                    "AND eventDateTime < :end"
    )
    List<VideoEvent> getEventsByDriverAndDateRange(
            int eventType, String driverId, DateTime start, DateTime end
    );

    /**
     * Overloads getEventById with a long parameter; both versions match on id.
     */
    @Query("SELECT * FROM VideoEvent WHERE " +
            "id = :eventId")
    @TypeConverters(UTCDateTimeConverter.class)
    VideoEvent getEventById(long eventId);

    /**
     * Treats both NULL and 0 in isSubmitted as not submitted.
     */
    @Query("SELECT * " +
            "FROM VideoEvent " +
            "WHERE (isSubmitted IS NULL OR isSubmitted = 0) ")
    @TypeConverters(UTCDateTimeConverter.class)
    VideoEvent[] getUnsubmittedEvents();

    /**
     * Only submitted events are removed, and the cutoff is inclusive, so an event at exactly
     * dateTime is deleted; returns the number of rows removed.
     */
    @Query("DELETE FROM VideoEvent " +
            "WHERE isSubmitted = 1 " +
            "AND eventDateTime <= :dateTime")
    int deleteEventsBefore(DateTime dateTime);

    /**
     * Every condition must match, and because SQL "=" never matches NULL, a null tripId or
     * employeeId finds no event.
     */
    @Query("SELECT * FROM VideoEvent " +
            "WHERE companyId = :companyId " +
            "AND dmoEmployeeId =  :employeeId " +
            "AND eventDateTime = :eventDateTimeUtc " +
            "AND eventType = :eventType " +
            "AND tripId = :tripId " +
            "LIMIT 1")
    VideoEvent getEventByEventDetails(
            String companyId,
            String employeeId,
            DateTime eventDateTimeUtc,
            int eventType,
            String tripId);

    @Insert
    long insertEvent(VideoEvent event);

    @Update
    int updateEvent(VideoEvent event);
}
