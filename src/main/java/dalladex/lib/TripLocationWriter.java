/*
 * Records the locations of one trip in two places. In the database, the first good-accuracy
 * location is stored once, and the latest one is kept in memory but written to the trip row at
 * most every five minutes, unless close forces a write. In the route file, a location sample is
 * written through CheckAlive at most every 8 seconds, or for every point when all-locations
 * writing is enabled. That throttled path stays silent while writeLocationAndSensorToFile has
 * written recently. flushData reports the counters, and close ends the trip's writing.
 */
package dalladex.lib;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes location received to route files and trip context data (start location, stop location)
 * into the database
 */
class TripLocationWriter implements DataFlusher {
    private final boolean enableWritingAllLocations;
    private Handler handler;
    private SdkInstance dallaDex;
    //First location saved to the trip details
    private boolean firstLocationNoted = false;
    private String tripId;
    private ConnectionStatusProvider connectionStatus;
    /**
     * Shared by the location path and the sensor path. It holds the location timestamp of the last
     * route-file sample, not the wall clock.
     */
    private AtomicLong lastLocationFileWriteTimestamp = new AtomicLong();
    private AtomicBoolean isSensorProcessWritingRouteFiles = new AtomicBoolean();
    private LMLocation lastLocation = new LMLocation();
    private CheckAlive binDataWriter;
    private TripDAO tripDao;
    private long lastLocationUpdatedTimestamp;
    private long firstLocationTimeStamp;
    private long lastLocationTimeStamp;
    private int numOfLocationInstantsFromAPI;
    private int numOfGoodLocationInstantsFromAPI;

    TripLocationWriter(SdkInstance dallaDex, Handler handler,
                       ConnectionStatusProvider connectionStatus,
                       TripDataRecorder tripContext) {
        this.dallaDex = dallaDex;
        this.handler = handler;
        this.connectionStatus = connectionStatus;
        this.tripId = tripContext.getTripId();
        this.enableWritingAllLocations = tripContext.getTripStartParameters().enableWritingAllLocationPoints();
        this.binDataWriter = new CheckAlive(dallaDex.getContext(), tripContext);
        this.tripDao = AppDatabase.getTripDao(dallaDex.getContext());
    }

    /**
     * Every location is counted, but only good-accuracy ones update the trip row; weaker ones
     * still go to the throttled route-file write.
     */
    void writeLocation(LMLocation loc) {
        numOfLocationInstantsFromAPI++;
        if (loc.isGoodAccuracy()) {
            numOfGoodLocationInstantsFromAPI++;
            if (!firstLocationNoted) {
                setFirstLocation(loc);
            }

            setLastLocation(loc, false);
        }

        writeLocationToFiles(loc);
    }

    /**
     * Along with the database write, it broadcasts the location. firstLocationTimeStamp records
     * the adjusted current time, not the location's own timestamp.
     */
    void setFirstLocation(LMLocation loc) {
        tripDao.setFirstLocation(
            this.tripId,
            loc.longitude,
            loc.latitude,
            loc.speed,
            loc.hasSpeed ? 1 : 0,
            loc.bearing,
            loc.altitude,
            loc.accuracy,
            loc.timestamp
        );

        firstLocationNoted = true;
        AdasEngine.broadcastFirstLocation(dallaDex.getContext(), loc);
        firstLocationTimeStamp = SystemUtil.getAdjustedTime();
    }

    private void setLastLocation(LMLocation loc, boolean forceUpdate) {
        lastLocation.copyFrom(loc);
        long now = SystemUtil.getAdjustedTime();
        this.lastLocationTimeStamp = now;
        // lastLocationUpdatedTimestamp starts at 0, so the first good location always reaches the
        // database. After that, the database is written only after more than 300000 ms, or when
        // forceUpdate is set.
        if (((now - lastLocationUpdatedTimestamp) > 5 * 60 * 1000) || forceUpdate) {
            tripDao.setLastLocation(
                this.tripId,
                loc.longitude,
                loc.latitude,
                loc.speed,
                loc.hasSpeed ? 1 : 0,
                loc.bearing,
                loc.altitude,
                loc.accuracy,
                loc.timestamp
            );

            lastLocationUpdatedTimestamp = now;
        }
    }

    private void writeLocationToFiles(LMLocation loc) {
        // Example: if the last sample was written at 100000 ms, a location at 107000 ms is skipped
        // because 7000 is not over 8000, while one at 108001 ms is written.
        if (enableWritingAllLocations ||
                ((loc.timestamp - lastLocationFileWriteTimestamp.get()) > 8 * 1000
                && !isSensorProcessWritingRouteFiles())) {
            binDataWriter.recordSample(
                    loc.latitude,
                    loc.longitude,
                    loc.speed,
                    loc.bearing,
                    loc.accuracy,
                    0,
                    -1,
                    null,
                    null,
                    (byte) 1,
                    true,
                    connectionStatus.getConnectionStatus()
            );

            lastLocationFileWriteTimestamp.set(loc.timestamp);
        }
    }

    /**
     * The flag clears itself once the adjusted current time is more than 20 s past the stored
     * location timestamp, so the plain location path resumes if the sensor path stops writing.
     */
    private boolean isSensorProcessWritingRouteFiles() {
        if (isSensorProcessWritingRouteFiles.get() && (SystemUtil.getAdjustedTime()
                - lastLocationFileWriteTimestamp.get()) > 20 * 1000) {
            isSensorProcessWritingRouteFiles.compareAndSet(true, false);
        }
        return isSensorProcessWritingRouteFiles.get();
    }

    /**
     * Sets the flag before recording, which makes writeLocationToFiles back off while sensor
     * samples are being written.
     */
    void writeLocationAndSensorToFile(PendingDVRRequests pendingRequest) {
        isSensorProcessWritingRouteFiles.set(true);
        binDataWriter.recordSample(
                pendingRequest.location.latitude,
                pendingRequest.location.longitude,
                pendingRequest.location.speed,
                pendingRequest.location.bearing,
                pendingRequest.location.accuracy,
                pendingRequest.duration,
                pendingRequest.threshold,
                pendingRequest.samples,
                pendingRequest.values,
                pendingRequest.code,
                pendingRequest.active,
                connectionStatus.getConnectionStatus()
        );

        lastLocationFileWriteTimestamp.set(pendingRequest.location.timestamp);
    }

    /**
     * Returns the live instance that setLastLocation overwrites through copyFrom, so callers see
     * later changes to it.
     */
    LMLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void flushData(MetricsRecorder store) {
        // Both timestamps stay 0 if no good-accuracy location ever arrived.
        store.setAttribute("location.statistics" + ".firstLocationTimeStamp", TimeFormats.formatIso(this.firstLocationTimeStamp));
        store.setAttribute("location.statistics" + ".lastLocationTimeStamp", TimeFormats.formatIso(this.lastLocationTimeStamp));
        store.setAttribute("location.statistics" + ".numOfLocationInstants", this.numOfLocationInstantsFromAPI);
        store.setAttribute("location.statistics" + ".numOfGoodLocationInstants", this.numOfGoodLocationInstantsFromAPI);
    }

    /**
     * The forced database write is posted to the handler, while finish is called on the current
     * thread right away, so finish can run before that write does.
     */
    void close() {
        handler.post(() -> setLastLocation(lastLocation, true));
        binDataWriter.finish();
    }
}
