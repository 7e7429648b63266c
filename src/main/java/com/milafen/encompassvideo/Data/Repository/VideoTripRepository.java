/*
 * Saves and queries video trips, routing every DAO call through the instance's single worker
 * thread. saveVideoTrip queues an upsert without waiting, and the other methods block on the
 * Future for their result. Because one thread runs tasks in submission order, a read on the same
 * instance after a save sees that save. Failed or interrupted tasks are logged and return null or
 * 0.
 */
package com.milafen.encompassvideo.Data.Repository;

import android.content.Context;

import com.milafen.encompassvideo.Data.AppDatabase;
import com.milafen.encompassvideo.Data.Dao.VideoTripDao;
import com.milafen.encompassvideo.Data.Entity.VideoTrip;
import com.milafen.encompassvideo.Utility.Log;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class VideoTripRepository {
    private final String LOGGER_TAG = "[VideoTripRepo]";
    private VideoTripDao _videoTripDao;
    private ExecutorService _executorService;

    public VideoTripRepository(Context applicationContext) {
        _videoTripDao = AppDatabase.getInstance(applicationContext).videoTripDao();
        _executorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Fire-and-forget: the caller gets no result and no error if the upsert fails.
     */
    public void saveVideoTrip(VideoTrip vTrip) {
        _executorService.execute(new Runnable() {
            @Override
            public void run() {
                _videoTripDao.upsertTrip(vTrip);
            }
        });
    }

    /**
     * Null means either no trip with that id or a failed task.
     */
    public VideoTrip getTripByTripId(String tripId){
        try {
            return _executorService.submit(()-> _videoTripDao.getTripByTripId(tripId)).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return null;
    }

    /**
     * This list query and the next one return null rather than an empty list when the task fails.
     */
    public List<VideoTrip> getIncompleteVideoTrips() {
        List<VideoTrip> trips = null;
        try {
            trips = _executorService.submit(() ->
                    _videoTripDao.getIncompleteTrips()
            ).get();
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error occurred: getIncompleteVideoTrips " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }
        return trips;
    }

    public List<VideoTrip> getCompleteUnsubmittedVideoTrips() {
        List<VideoTrip> trips = null;
        try {
            trips = _executorService.submit(() ->
                    _videoTripDao.getCompleteUnsubmittedTrips()
            ).get();
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Error occurred: getCompleteUnsubmittedVideoTrips " + e.getMessage());
        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: %s", e);
        }
        return trips;
    }

    /**
     * Returns the DAO's count of deleted trips, or 0 if the task fails or is interrupted.
     */
    public Integer deleteVideoTripsEarlierThanDate(DateTime dateBefore) {
        int deletedEntryCount = 0;

        try {
            deletedEntryCount = _executorService.submit(()-> {
                return _videoTripDao.deleteTripsBefore(dateBefore);
            }).get();

        } catch (InterruptedException e) {
            Log.e(LOGGER_TAG, "Repository thread interrupted: " + e.getMessage());
        } catch (ExecutionException e) {
            Log.e(LOGGER_TAG, "Concurrency error: " + e.getMessage());
        }

        return deletedEntryCount;
    }
}
