/*
 * Room DAO that deletes old trip data. The trips query removes finished trips started before a
 * given time. Three queries remove the events, route file info and trip attribute rows of such
 * trips, but only those whose trip_metadata upload_state is 2. Four orphan queries remove rows in
 * trip_metadata, route_file_info, trip_att and events whose trip no longer exists.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public abstract class DBCleanUpDao {

    /**
     * Deletes only trips with finished set to 1 that started before the timestamp, whatever their
     * upload state; their child rows are left for the orphan queries.
     */
    @Query("delete from trip where finished = 1 and trip_start_time < :timestamp")
    abstract void deleteFinishedTripsBefore(long timestamp) throws SQLiteFullException;

    /**
     * The inner join needs the trip row to still exist, so this runs before
     * deleteFinishedTripsBefore removes it; the group by only removes duplicate ids from the
     * subquery.
     */
    @Query("delete from events where events.trip_id in (" +
            "select trip.trip_id from trip    " +
            "inner join trip_metadata        " +
            "on trip.trip_id = trip_metadata.id        " +
            "and trip_metadata.upload_state = 2        " +
            "and trip.finished = 1         " +
            "and trip.trip_start_time < :timestamp    " +
            "group by trip.trip_id)")
    abstract void deleteUploadedEventsBefore(long timestamp) throws SQLiteFullException;

    @Query("delete from route_file_info where route_file_info.trip_id in (" +
            "select trip.trip_id from trip    " +
            "inner join trip_metadata        " +
            "on trip.trip_id = trip_metadata.id        " +
            "and trip_metadata.upload_state = 2        " +
            "and trip.finished = 1         " +
            "and trip.trip_start_time < :timestamp    " +
            "group by trip.trip_id)")
    abstract void deleteUploadedRouteFileInfoBefore(long timestamp) throws SQLiteFullException;

    @Query("delete from trip_att where trip_att.trip_id in (" +
            "select trip.trip_id from trip    " +
            "inner join trip_metadata        " +
            "on trip.trip_id = trip_metadata.id        " +
            "and trip_metadata.upload_state = 2        " +
            "and trip.finished = 1         " +
            "and trip.trip_start_time < :timestamp    " +
            "group by trip.trip_id)")
    abstract void deleteUploadedTripAttBefore(long timestamp) throws SQLiteFullException;

    /**
     * Deletes metadata rows whose id matches no trip_id, for example after their trip has been
     * deleted.
     */
    @Query("delete from trip_metadata where id not in (select trip_id from trip)")
    abstract void deleteOrphanTripMetadata() throws SQLiteFullException;

    /**
     * This and the two queries after it do not declare SQLiteFullException, unlike the queries
     * above.
     */
    @Query("delete from route_file_info where trip_id not in (" +
            "select trip.trip_id from trip " +
            "group by trip.trip_id)")
    abstract void deleteOrphanRouteFileInfo();

    @Query("delete from trip_att where trip_id not in (" +
            "select trip.trip_id from trip " +
            "group by trip.trip_id)")
    abstract void deleteOrphanTripAtt();

    @Query("delete from events where events.trip_id not in (" +
            "select trip.trip_id from trip " +
            "group by trip.trip_id)")
    abstract void deleteOrphanEvents();
}
