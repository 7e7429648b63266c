/*
 * Room data access object for the trip table that also updates trip_metadata, events,
 * route_file_info and trip_att, and reads lm_file_info. The abstract methods are generated by
 * Room. The wrapper methods without a leading underscore run the generated SQL and then notify the
 * optional TripUpdate listener, either directly or through incrementUpdateIndex. Several updates
 * also raise update_index, so observers can tell that a trip row changed. The metadata updates
 * move a trip through its upload state, and that state is what numberOfTripsToUpload counts.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public abstract class TripDAO {
    /**
     * Optional listener; while it is null, changes are written without any notification. Set it
     * before the writes that should be observed.
     */
    private TripUpdate tripUpdate;

    void setTripUpdate(TripUpdate update) {
        this.tripUpdate = update;
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertIntoTable(Trip trip) throws SQLiteFullException;

    /**
     * REPLACE makes SQLite delete a conflicting row and insert the new one, so the whole existing
     * trip row is overwritten. The listener is called only after the insert returns.
     */
    void insert(Trip trip) {
        insertIntoTable(trip);
        if(this.tripUpdate != null) {
            this.tripUpdate.tripUpdate();
        }
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTripMetadata(TripMetadata metadata) throws SQLiteFullException;

    @Query("SELECT * FROM trip")
    abstract Trip[] getTrips() throws SQLiteFullException;

    /**
     * Done as a single SQL increment so there is no separate read. If no row matches tripId,
     * nothing changes.
     */
    @Query("update trip set update_index = update_index + 1 where trip_id = :tripId")
    abstract void _incrementUpdateIndex(String tripId) throws SQLiteFullException;

    /**
     * Every wrapper that raises the index goes through this method, so the listener is notified
     * once for each raise.
     */
    void incrementUpdateIndex(String tripId) {
        _incrementUpdateIndex(tripId);
        if (tripUpdate != null) {
            tripUpdate.tripUpdate();
        }
    }

    /**
     * Columns of the trip's first location. hasSpeed is passed as 0 or 1 because the column is an
     * integer.
     */
    @Query("update trip set first_location_longitude = :longitude, "
            + "first_location_latitude = :latitude, "
            + "first_location_speed = :speed, "
            + "first_location_hasSpeed = :hasSpeed, "
            + "first_location_bearing = :bearing, "
            + "first_location_altitude = :altitude, "
            + "first_location_accuracy = :accuracy, "
            + "first_location_timestamp = :timestamp "
            + " where trip_id = :tripId")
    abstract void setFirstLocation(
            String tripId,
            double longitude,
            double latitude,
            float speed,
            int hasSpeed,
            float bearing,
            double altitude,
            float accuracy,
            long timestamp);

    @Query("update trip set last_location_longitude = :longitude, "
            + "last_location_latitude = :latitude, "
            + "last_location_speed = :speed, "
            + "last_location_hasSpeed = :hasSpeed, "
            + "last_location_bearing = :bearing, "
            + "last_location_altitude = :altitude, "
            + "last_location_accuracy = :accuracy, "
            + "last_location_timestamp = :timestamp "
            + " where trip_id = :tripId")
    abstract void setLastLocation(
            String tripId,
            double longitude,
            double latitude,
            float speed,
            int hasSpeed,
            float bearing,
            double altitude,
            float accuracy,
            long timestamp);

    /**
     * Raw update; callers should use updateDistanceAndTime so that update_index also advances.
     */
    @Query("update trip set trip_distance = :distance, trip_stop_time = :endTimestamp where trip_id = :tripId")
    abstract void _updateDistanceAndTime(String tripId, int distance, long endTimestamp);

    /**
     * The field write and the index raise are two separate statements, and the listener fires
     * after the second one.
     */
    void updateDistanceAndTime(String tripId, int distance, long endTimestamp) {
        _updateDistanceAndTime(tripId, distance, endTimestamp);
        incrementUpdateIndex(tripId);
    }

    /**
     * Counts the trip's events at the moment of the call and raises update_index in the same
     * statement. Unlike the wrappers, it does not call the TripUpdate listener.
     */
    @Query("update trip set finished = 1, event_count = (select COUNT(*) from events where trip_id = :tripId), update_index = update_index + 1 where trip_id = :tripId")
    abstract void closeTrip(String tripId) throws SQLiteFullException;

    /**
     * Sets the closing values supplied by the caller; event_count comes from the eventCount
     * argument instead of being counted.
     */
    @Query("update trip set finished = 1, trip_stop_time = :time, trip_distance = :distance, event_count = :eventCount where trip_id = :tripId")
    abstract void _finishTrip(String tripId, long time, float distance, int eventCount) throws SQLiteFullException;

    /**
     * Finishes the trip and then raises the index, which also notifies the listener.
     */
    void finishTrip(String tripId, long time, float distance, int eventCount) {
        _finishTrip(tripId, time, distance, eventCount);
        incrementUpdateIndex(tripId);
    }

    /**
     * Returns null when no trip has this request id.
     */
    @Nullable
    @Query("select * from trip where request_id = :requestId")
    abstract Trip getTripWithRequestId(String requestId) throws SQLiteFullException;

    @Nullable
    @Query("select * from trip where trip_id = :tripId")
    abstract Trip getTrip(String tripId) throws SQLiteFullException;

    @Query("select dvr from trip where trip_id = :tripId")
    abstract boolean getDVRFlag(String tripId) throws SQLiteFullException;

    /**
     * uploadState must be one of the TripMetadata.UploadStates values.
     */
    @Query("update trip_metadata set upload_state = :uploadState where id = :tripId")
    abstract void changeTripUploadState(String tripId, @TripMetadata.UploadStates int uploadState) throws SQLiteFullException;


    @Query("update trip_metadata set next_update_time_stamp = :timestamp where id = :tripId")
    abstract void changeNextUpdateTimeStamp(String tripId, long timestamp) throws SQLiteFullException;

    @Query("update trip_metadata set should_do_continuous_update = 0 where id = :tripId")
    abstract void cancelContinuousUpdateForTrip(String tripId) throws SQLiteFullException;

    /**
     * Clears should_upload for every listed id but leaves should_upload_post_upload_stats
     * unchanged, unlike cancelUploadingTrip.
     */
    @Query("update trip_metadata set should_upload = 0 where id in (:tripIdList)")
    abstract void cancelJustTheTripUpload(List<String> tripIdList) throws SQLiteFullException;

    @Query("update trip_metadata set should_upload = 0, should_upload_post_upload_stats = 0 where id = :tripId")
    abstract void cancelUploadingTrip(String tripId) throws SQLiteFullException;

    /**
     * Upload state 2 is the value that numberOfTripsToUpload excludes, so an uploaded trip drops
     * out of that count.
     */
    @Query("update trip_metadata set uploaded_device_id = :deviceId, "
            + "   upload_state = 2 where id = :tripId")
    abstract void tripUploaded(String tripId, String deviceId) throws SQLiteFullException;

    /**
     * Flags every event of the listed trips as uploaded in one statement.
     */
    @Query("update events set uploaded = 1 where trip_id in (:tripIdList)")
    abstract void markAllEventsFromTheseTripsAsUploaded(List<String> tripIdList) throws SQLiteFullException;


    @Query("update route_file_info set uploaded = 1 where trip_id in (:tripIdList)")
    abstract void markAllRouteFileFromTheseTripsAsUploaded(List<String> tripIdList) throws SQLiteFullException;

    /**
     * Runs as a single transaction, so the five inserts commit together or not at all. Trips and
     * attributes use REPLACE and overwrite local rows. Metadata, events and route files use
     * IGNORE, so rows that already exist locally are kept. The list overload of insert does not
     * call the TripUpdate listener.
     */
    @Transaction
    void updateFromPushEvents(List<Trip> trips,
                        List<TripMetadata> tripMetadataList,
                        Event[] events,
                        TripAttribute[] tripAttributes,
                        List<RouteFileInfo> routeFileInfoList) {
        insert(trips);
        insertTripMetadataWithIgnore(tripMetadataList);
        insertEventWithIgnoreOnConflict(events);
        insertTripAttribute(tripAttributes);
        insertWithIgnoreOnConflict(routeFileInfoList);
    }

    /**
     * List overload; unlike insert(Trip), it does not notify the listener.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insert(List<Trip> list) throws SQLiteFullException;

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void insertTripAttribute(TripAttribute[] tripAttributes) throws SQLiteFullException;

    /**
     * IGNORE skips rows whose key already exists, so local metadata and its upload state are not
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertTripMetadataWithIgnore(List<TripMetadata> tripMetadataList) throws SQLiteFullException;

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertTripMetadataWithIgnore(TripMetadata tripMetadata) throws SQLiteFullException;

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertEventWithIgnoreOnConflict(Event[] events) throws SQLiteFullException;

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract void insertWithIgnoreOnConflict(List<RouteFileInfo> routeFileInfoList);

    /**
     * Returns null if the trip is missing or not yet finished.
     */
    @Nullable
    @Query("select * from trip where trip_id = :tripId AND finished = 1")
    abstract Trip getClosedAndStoredTrip(String tripId) throws SQLiteFullException;

    @Query("select trip_id from trip where fleet_id = :fleetId  and driver_id = :driverId")
    abstract List<String> tripsForAccount(String fleetId, String driverId) throws SQLiteFullException;

    /**
     * Returns an account's trips that have a metadata row and whose locally stored event rows
     * number at least the recorded event_count. Example: a trip with event_count 3 and only 2
     * stored events is left out.
     */
    @Query("select trip.* from trip inner join trip_metadata " +
            "   on trip.trip_id = trip_metadata.id " +
            "where trip.fleet_id= :fleetId " +
            "   and trip.driver_id = :driverId " +
            "   and trip.event_count <= (select Count(events.event_id) from events where events.trip_id = trip.trip_id)")
    abstract List<Trip> getTripsWithStoredData(String fleetId, String driverId) throws SQLiteFullException;

    @Query("select id from trip_metadata where id in (:tripIdList) and should_upload = 1")
    abstract List<String> getToBeUpdatedTripIdList(List<String> tripIdList) throws SQLiteFullException;

    /**
     * Returns only the listed ids that have a metadata row, which lets a caller find the ids that
     * lack one.
     */
    @Query("select id from trip_metadata where id in (:tripIdList)")
    abstract List<String> tripsInTripMetadata(String[] tripIdList) throws SQLiteFullException;

    /**
     * Trips of this device that are not finished; the next method returns the full rows instead of
     * only the ids.
     */
    @Query("select trip_id from trip where finished = 0 and device_id = :deviceId")
    abstract List<String> getUnClosedTrips(String deviceId) throws SQLiteFullException;

    @Query("select * from trip where finished = 0 and device_id = :deviceId")
    abstract List<Trip> getToBeClosedTrips(String deviceId) throws SQLiteFullException;

    /**
     * Counts this device's trips that should upload and are not in state 2, and that are either
     * finished or were started manually. Example: a trip started automatically and still running
     * is not counted until it finishes.
     */
    @Query("select COUNT(trip.trip_id) from trip "
            + "inner join trip_metadata on "
            + "trip.trip_id = trip_metadata.id "
            + "and trip_metadata.should_upload = 1 "
            + "and trip_metadata.upload_state !=  2 "
            + "and (trip.finished = 1 or trip.did_start_trip_automatically = 0) "
            + "where (device_id = (:thisDeviceId)) ")
    abstract int numberOfTripsToUpload(String thisDeviceId) throws SQLiteFullException;

    @Query("select * from trip")
    abstract List<Trip> getAllTrips() throws SQLiteFullException;

    @Query("select COUNT(trip.trip_id) from trip where ignition_id = :ignitionId")
    abstract int getNumOfTripsForIgnition(String ignitionId) throws SQLiteFullException;

    /**
     * LIMIT 1 picks one matching row, so this assumes every trip of an ignition has the same
     * fleet; the next method makes the same assumption for the asset.
     */
    @Query("select trip.fleet_id from trip where ignition_id = :ignitionId limit 1")
    abstract String getFleetIdForIgnition(String ignitionId) throws SQLiteFullException;

    @Query("select trip.asset_id from trip where ignition_id = :ignitionId limit 1")
    abstract String getAssetIdForIgnition(String ignitionId) throws SQLiteFullException;

    /**
     * Because the WHERE clause filters on lm_file_info, the left join acts like an inner join
     * here. DISTINCT removes repeats when one trip has several matching files.
     */
    @Query("select distinct trip.* from trip left join lm_file_info on trip.trip_id = lm_file_info.trip_id where lm_file_info.file_name in (:fileNames)")
    abstract List<Trip> getTripsForFiles(List<String> fileNames) throws SQLiteFullException;

    /**
     * Returns null when no trip has this id.
     */
    @Nullable
    @Query("select driver_id from trip where trip_id = :tripId")
    abstract String getDriverForTrip(String tripId) throws SQLiteFullException;
}
