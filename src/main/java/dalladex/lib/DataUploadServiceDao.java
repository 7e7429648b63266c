/*
 * Selects trips that are due to be uploaded, using Room queries that all apply the same rules. A
 * trip qualifies only if its trip_metadata row has should_upload = 1 and upload_state 0 or 1. It
 * must also pass a state check and a retry check against the failed_http_request row keyed to it.
 * Every query takes the caller's current time in milliseconds and compares it with both the trip's
 * next update time and the failed request's next attempt time. The count queries return the number
 * of matching joined rows, while the list queries return those rows capped at ten.
 */
package dalladex.lib;

import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public abstract class DataUploadServiceDao {
    /*returns >0 if there is atleast one trip eligible for upload, =0 if there is no such trip*/
    final int getUploadableTripCount(long currentTime) throws SQLiteFullException {
        // Both branches join failed requests by their exact key; the other one checks that key
        // again in its where clause.
        if (!SystemUtil.isLollipop()) {
            // Taken when SystemUtil.isLollipop() returns false: a trip is counted if it has no
            // joined failed request, or if that request's next attempt time is at or before
            // currentTime.
            return countUploadableTrips(currentTime);
        } else {
            // Taken when SystemUtil.isLollipop() returns true; the result is still a row count,
            // and zero means nothing is due.
            return countTripsAwaitingRetry(currentTime);
        }
    }

    /**
     * A state 0 trip qualifies once it is finished or when should_do_continuous_update = 1. A
     * state 1 trip qualifies when it is finished. Unfinished, with continuous updates on, it also
     * qualifies if next_update_time_stamp <= now and it has an unuploaded route file or unuploaded
     * event of priority 50 or more, or at any time if it has an unuploaded event of priority 100
     * or more. Example: next update at 9000, now 8000 and one unuploaded priority-70 event means
     * the trip is skipped; at now 9000 it is counted, and a priority-120 event would count it
     * already at 8000. The joined failed request's key is the bare trip_id for a finished trip,
     * 'onGoing_' plus the id in state 0, and 'continuous_' plus the id in state 1. A joined
     * request with next_attempt_timestamp 5000 keeps the trip out until now reaches 5000.
     */
    @Query("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= :currentTimeInMillis)")
    abstract int countUploadableTrips(long currentTimeInMillis) throws SQLiteFullException;

    /**
     * Returns the highest file_index among the trip's route_file_info rows. The aggregate always
     * yields one row, and when the trip has no rows its value is SQL NULL rather than a count.
     */
    @Query("select max(file_index) from route_file_info where trip_id = :tripId")
    abstract int getMaxFileIndex(String tripId) throws SQLiteFullException;

    /**
     * Uses the same join and filters as countUploadableTrips but returns the trip and
     * trip_metadata columns mapped into TripAndMetadata. At most ten trips come back per call, and
     * because there is no order by clause, which ten is left to SQLite.
     */
    @Query("select      trip.*, trip_metadata.* from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= :currentTimeInMillis)limit 10")
    abstract List<TripAndMetadata> getUploadableTrips(long currentTimeInMillis) throws SQLiteFullException;

    // Joins failed requests by their exact key, then checks that key again in the where clause
    @Query("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= :currentTimeInMillis))")
    abstract int countTripsAwaitingRetry(long currentTimeInMillis) throws SQLiteFullException;

    /**
     * Only the request_id matching the trip's finished and state flags is joined, so a leftover
     * request under another prefix, or one of a trip whose id ends with this id, holds nothing
     * back. The WHERE clause keeps a trip with such a request only once its next attempt time has
     * passed.
     */
    @Query("select      trip.*, trip_metadata.* from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= :currentTimeInMillis))limit 10")
    abstract List<TripAndMetadata> getTripsAwaitingRetry(long currentTimeInMillis) throws SQLiteFullException;

    /**
     * Uses the same filter as countTripsAwaitingRetry. The limit 1 applies to result rows, and a
     * count without group by yields a single row, so the value is the full count rather than just
     * 0 or 1; any value above zero means at least one trip is due.
     */
    @Query("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or (  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) and failed_http_request.next_attempt_timestamp <= :currentTimeInMillis))limit 1")
    abstract int hasTripAwaitingRetry(long currentTimeInMillis) throws SQLiteFullException;

    /**
     * Uses the same filter as countUploadableTrips. Here too, limit 1 trims the one aggregate row,
     * not the rows being counted, so the result is the number of due trips.
     */
    @Query("select     count(trip.trip_id) from       trip inner join trip_metadata on         trip.trip_id = trip_metadata.id and        trip_metadata.should_upload = 1 and        (trip_metadata.upload_state =  1 or        trip_metadata.upload_state = 0) left join failed_http_request on  ( ((trip.finished = 1) and (failed_http_request.request_id = trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 0) and (failed_http_request.request_id = 'onGoing_' || trip.trip_id)) or  ((trip.finished = 0) and (trip_metadata.upload_state = 1) and (failed_http_request.request_id = 'continuous_' || trip.trip_id)) ) where ( ((trip_metadata.upload_state = 0) and ( (trip.finished = 1) or ( trip_metadata.should_do_continuous_update = 1 ) ) )  or ((trip_metadata.upload_state = 1) and ( (trip.finished = 1) or  ( trip_metadata.should_do_continuous_update = 1 and (((trip_metadata.next_update_time_stamp <= :currentTimeInMillis)    and (((select count(name) from route_file_info where trip_id = trip.trip_id and uploaded = 0 limit 1) > 0) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 50 limit 1) > 0))) or ((select count(event_id) from events where trip_id = trip.trip_id and uploaded = 0 and priority >= 100 limit 1) >0)))) )) and (failed_http_request.request_id is null or failed_http_request.next_attempt_timestamp <= :currentTimeInMillis)limit 1")
    abstract int hasUploadableTrip(long currentTimeInMillis) throws SQLiteFullException;
}
