/*
 * Keeps a short history of locations and speeds fed by two inputs: Android fixes arriving through
 * onNewLocation and external updates posted through postLocationUpdate. Both are handled on a
 * private handler thread under one lock, which appends pooled LMLocation objects to a list of at
 * most 30, notifies callbacks and wakes threads blocked in waitForLocation. Two 8000 ms freshness
 * checks decide whether Android fixes are needed for position, for speed, or not at all. Speeds
 * also go into a ten-slot ring buffer read by the query methods, and flushData reports counters.
 */
package dalladex.lib;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public final class LocationTracker implements DataFlusher, LocationCallback2 {

    /**
     * Runs on the LocationTracker handler thread, where every stored location is created.
     */
    private final Handler handler;
    /**
     * Guarded by lock. notifyCallbacks iterates this list while holding the same reentrant lock,
     * so a callback must not add or remove callbacks from inside onNewLMLocation.
     */
    private List<LMLocationCallback> callbacks = new ArrayList<LMLocationCallback>();
    /**
     * Guards all mutable state below and is the monitor that waitForLocation waits on; both update
     * paths call notifyAll on it.
     */
    private Object lock = new Object();

    //
    // Whether locations from the Android location source are stored.
    //
    private boolean needsLocation = true;

    // Whether the externally reported speed is stale.
    private volatile boolean speedStale = true;

    /**
     * Oldest entry first, newest last. An LMLocation given to callbacks can later be removed and
     * refilled by obtainLocation, so holders that need it longer should copy it.
     */
    private final LinkedList<LMLocation> locations = new LinkedList<>();
    private int instanceCounter = 0;

    private final LocationSource locationSource;
    /**
     * Set by every external update; onNewLocation treats speed as stale once more than 8000 ms
     * pass without one.
     */
    private long lastSpeedTimeMs = 0; // Timestamp for last speed
    /**
     * Set only by external updates that store a position, meaning types other than 2 and 4; after
     * more than 8000 ms without one, Android fixes are stored again.
     */
    private long lastExternalTimeMs = 0; // Timestamp for last external speed

    //
    // Ring buffer of recent speed samples and their timestamps.
    //
    private float[] speedSamples = new float[10];
    /**
     * Times are adjusted-clock milliseconds, and 0 marks a slot never written, which the min and
     * acceleration queries rely on.
     */
    private long[] speedSampleTimes = new long[10];
    /**
     * Next slot to write, so the newest sample is at (sampleIndex + 9) % 10.
     */
    private int sampleIndex = 0;
    /**
     * Counts every accepted sample ever recorded, not just the ten held.
     */
    private int speedSampleCount;

    //
    // Used while flushing data.
    //
    private int[] dataModeCounts = new int[4];
    /**
     * -1 until the first external update, and then the raw value passed in, even if negative.
     */
    private float lastSpeed = -1;
    /**
     * Volatile so isHighMode can read it from any thread without the lock.
     */
    private volatile int dataMode;

    final Handler getHandler() {
        return this.handler;
    }

    final void addCallback(LMLocationCallback callback) {
        synchronized (lock) {
            callbacks.add(callback);
        }
    }

    final void removeCallback(LMLocationCallback callback) {
        synchronized (lock) {
            callbacks.remove(callback);
        }
    }

    /**
     * The handler thread is started before the location receiver is created, so the handler exists
     * before any fix can be posted to it.
     */
    LocationTracker(final Context context) {

        HandlerThread handlerThread = LmThreadFactory.getInstance().createHandlerThread("LocationTracker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        locationSource = AdasEngine.createLocationReceiver(context, this);
    }

    /**
     * Runs on the location source's thread. Both flags are refreshed from elapsed times, and a fix
     * is posted only if either is stale. Example: position last set at 0 and speed at 5000; a fix
     * at 9000 gives needsLocation true (9000 > 8000) and speedStale false (4000), so it is queued.
     */
    @Override
    public final void onNewLocation(final Location location) {
        final boolean queueFix;
        synchronized (lock) {
            needsLocation = SystemUtil.getAdjustedTime() - lastExternalTimeMs > 8000;
            speedStale = SystemUtil.getAdjustedTime() - lastSpeedTimeMs > 8000;
            queueFix = speedStale || needsLocation;
        }
        if (queueFix) {
            final LocationTracker l = this;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.handleLocation(location);
                }
            });
        }
    }

    /**
     * Called only while lock is held; the first location gets 1.
     */
    private int nextInstanceNum() {
        return ++this.instanceCounter;
    }

    /**
     * Get a new object for allocation
     */
    private LMLocation obtainLocation() {
        // With 30 entries stored, the oldest is unlinked and reused, which keeps the list at 30
        // after the caller's addLast.
        return locations.size() < 30 ? new LMLocation() : locations.removeFirst();
    }

    /**
     * Callable from any thread. The values are captured in the runnable and applied in order on
     * the handler thread.
     */
    final void postLocationUpdate(final byte type, final double latitude, final double longitude,
                                  final double bearing, final float speedMps, final float accuracy,
                                  final int dataModeInt) {
        final LocationTracker l = this;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                l.updateLocation(type, latitude, longitude, bearing, speedMps, accuracy, dataModeInt);
            }
        });
    }

    /**
     * Types 1 to 4 are counted in dataModeCounts[type - 1]. Types 2 and 4 only update speed and
     * mode and set needsLocation, so Android fixes then supply the position. Every other type, 0
     * and above 4 included, stores a position. Example: type 3 adds to dataModeCounts[2] and
     * appends a location.
     */
    private void updateLocation(final byte type, final double latitude, final double longitude, final double bearing,
                                final float speedMps, final float accuracy, final int dataModeInt) {
        synchronized (lock) {
            final long nowTime = SystemUtil.getAdjustedTime();

            this.dataMode = dataModeInt;
            this.speedStale = false;
            this.needsLocation = (type == 2 || type == 4);
            if (0 < type && type < 5) {
                dataModeCounts[type - 1]++;
            }

            // Negative or NaN speeds are kept out of the ring buffer, but lastSpeed below still
            // takes them.
            recordSpeedSample(speedMps, nowTime);
            lastSpeed = speedMps;
            lastSpeedTimeMs = nowTime;
            if (needsLocation) {
                return;
            }

            lastExternalTimeMs = nowTime;

            final LMLocation loc = obtainLocation();

            // Populate location object here
            loc.latitude = (float)latitude;
            loc.longitude = (float)longitude;
            loc.speed = speedMps;
            loc.bearing = (float)bearing;
            // -1 marks altitude and accuracy as not provided for external positions.
            loc.altitude = -1;
            loc.accuracy = -1;
            loc.hasSpeed = true;
            loc.isExternal = true;
            loc.timestamp = nowTime;
            loc.speedSource = dataModeInt;
            loc.instanceNum = nextInstanceNum();

            this.locations.addLast(loc);

            notifyCallbacks(loc);
            // Wakes any waitForLocation caller so it can test the new entry.
            lock.notifyAll();
        }
    }

    private void recordSpeedSample(float speed, long timestamp) {
        // Written as !(speed >= 0) so NaN is rejected as well as negative values.
        if (!(speed >= 0)) {
            return;
        }
        speedSampleCount++;
        speedSamples[sampleIndex] = speed;
        speedSampleTimes[sampleIndex] = timestamp;
        // Wraps around, for example from 9 to 0, overwriting the oldest sample.
        sampleIndex = (sampleIndex + 1) % 10;
    }

    /**
     * Returns a copy in l of a stored location whose timestamp is not older than the call start,
     * or null after 3000 ms. A location already stored counts if it is new enough.
     */
    final LMLocation waitForLocation(LMLocation l) throws InterruptedException {
        long waitStart = SystemUtil.getAdjustedTime();
        final long maxWaitTime = 3000;
        synchronized (lock) {
            // Wait for a new location until it arrives or until timeout elapses
            LMLocation loc = peekLastLocation();

            while (loc == null || loc.timestamp < waitStart) {
                long nowTime = SystemUtil.getAdjustedTime();
                // The remaining time is recomputed after every wakeup. Example: start at 1000,
                // woken at 2500 by an older entry, so the next wait is 3000 - 1500 = 1500 ms.
                long remaining = maxWaitTime - (nowTime - waitStart);
                if (remaining <= 0) {
                    break;
                }
                lock.wait(remaining);
                loc = peekLastLocation();
            }
            if (loc == null || loc.timestamp < waitStart) {
                return null;
            }
            l.copyFrom(loc);
            return l;
        }
    }

    @Nullable
    private LMLocation peekLastLocation() {
        // Return the last known location or null if none is available
        return this.locations.peekLast();
    }

    /**
     * If the newest entry is under 8000 ms old it is copied whole. Otherwise only l.speed is set,
     * from getCurrentSpeed, which can be -1, and the other fields of l are left as they were.
     */
    final LMLocation fillLatestLocation(LMLocation l) {
        if (l == null) {
            return null;
        }
        synchronized (lock) {
            LMLocation latestLoc = peekLastLocation();

            long nowTime = SystemUtil.getAdjustedTime();
            if (latestLoc != null && nowTime - latestLoc.timestamp < 8000) {
                l.copyFrom(peekLastLocation());
            } else {
                l.speed = getCurrentSpeed();
            }
            return l;
        }
    }

    /**
     * Finds l by indexOf and copies up to five older entries into fresh objects, newest first.
     * Example: index 3 fills locs[0..2] from entries 2, 1 and 0, and the other slots are left
     * untouched. locs needs room for five.
     */
    final void getPreviousLocations(LMLocation l, LMLocation[] locs) {
        synchronized (lock) {
            int index = this.locations.indexOf(l);
            if (index == -1) {
                return;
            }

            ListIterator<LMLocation> it = this.locations.listIterator(index);
            int i = 0;
            while (it.hasPrevious() && i < 5) {
                locs[i] = new LMLocation();
                locs[i].copyFrom(it.previous());
                ++i;
            }
        }
    }

    private void notifyCallbacks(LMLocation loc) {
        for (LMLocationCallback callback: callbacks) {
            callback.onNewLMLocation(loc);
        }
    }

    /* DataFlusher Implementation */
    @Override
    public final void flushData(MetricsRecorder recorder) {
        // Note: This one doesn't have @NonNull
        recorder.setAttribute("location.statistics" + ".numOfSpeedInstants", speedSampleCount);
        recorder.setAttribute("location.statistics" + ".dataMode.1", dataModeCounts[0]);
        recorder.setAttribute("location.statistics" + ".dataMode.2", dataModeCounts[1]);
        recorder.setAttribute("location.statistics" + ".dataMode.3", dataModeCounts[2]);
        recorder.setAttribute("location.statistics" + ".dataMode.4", dataModeCounts[3]);
    }

    /**
     * Example: with sampleIndex 3, slots are read in the order 2, 1, 0, 9 … 3. Slots never written
     * show 0.0.
     */
    final String dumpSpeedSamples() {
        synchronized (lock) {
            float[] speeds = new float[10];

            // Get speed samples in reverse order, most recent first.
            for (int i = 0; i < 10; i++) {
                int index = (sampleIndex - 1 - i + 10) % 10;
                speeds[i] = speedSamples[index];
            }
            return Arrays.toString(speeds);
        }
    }

    /*
     * Return the current speed or -1 if no speed is available
     */
    final float getCurrentSpeed() {
        // Only the newest slot is used. A never-written slot has time 0, so its age is huge and -1
        // is returned. Integer seconds mean 9999 ms still counts as recent, while 10000 ms does
        // not.
        synchronized (lock) {
            final long recentTimeSec = 10;
            float speedMps = -1;
            final long nowTime = SystemUtil.getAdjustedTime();

            int index = (sampleIndex - 1 + 10) % 10;
            long sampleTimeS = (nowTime - speedSampleTimes[index]) / 1000;

            if (sampleTimeS < recentTimeSec) {
                speedMps = speedSamples[index];
            }
            return speedMps;
        }
    }

    /*
     * Return the max recent speed or -1 if no speed is available
     */
    final float getMaxRecentSpeed() {
        // Recency is judged on the newest sample only. The maximum is then taken over all ten
        // slots whatever their age, with never-written slots counting as 0.
        synchronized (lock) {
            final long recentTimeSec = 10;
            float maxSpeed = -1;
            final long nowTime = SystemUtil.getAdjustedTime();

            int latestIdx = (sampleIndex - 1 + 10) % 10;
            long sampleTimeS = (nowTime - speedSampleTimes[latestIdx]) / 1000;

            if (sampleTimeS < recentTimeSec && sampleTimeS >= 0) {
                for (int index = 0; index < 10; index++) {
                    if (speedSamples[index] > maxSpeed) {
                        maxSpeed = speedSamples[index];
                    }
                }
            }
            return maxSpeed;
        }
    }

    /**
     * Slots with time 0 are skipped. When the newest sample is 10 s old or more the result stays
     * Float.MAX_VALUE; -1 is returned only when it is recent but no valid slot is found.
     */
    final float getMinRecentSpeed() {
        synchronized (lock) {
            final long recentTimeSec = 10;
            float minSpeed = Float.MAX_VALUE;
            final long nowTime = SystemUtil.getAdjustedTime();
            int latestIdx = (sampleIndex - 1 + 10) % 10;
            long sampleTimeS = (nowTime - speedSampleTimes[latestIdx]) / 1000;
            boolean foundSpeedSample = false;
            if (sampleTimeS < recentTimeSec && sampleTimeS >= 0) {
                for (int index = 0; index < 10; index++) {
                    // Disregard unavailable speed seen as -1
                    if ((speedSampleTimes[index] != 0) && (speedSamples[index] >= 0) && (speedSamples[index] < minSpeed)) {
                        minSpeed = speedSamples[index];
                        foundSpeedSample = true;
                    }
                }
                if (!foundSpeedSample) {
                    minSpeed = -1;
                }
            }
            return minSpeed;
        }
    }

    /**
     * Calculate the acceleration over a given time window (to capture change in velocity)
     *
     * @param maxTimeS     Max time span
     * @param timeDeltaS   Return time difference of min and max speed in seconds
     * @param loLowerLimitMps Return accel only when speed is > this limit
     * @return Average acceleration in meters per second squared or -1 if not available
     */
    final float estimateAcceleration(int maxTimeS, int[] timeDeltaS, float loLowerLimitMps) {
        // The window is widened by 3 s and must hold at least half that many samples. Example:
        // maxTimeS 4 becomes 7 and needs 3 samples. If the speed rises from 10 m/s at 2000 ms to
        // 16 m/s at 5000 ms, timeDeltaS[0] is 3 (positive means the maximum came later) and 2.0 is
        // returned. When all speeds are 0, Float.MIN_VALUE is never beaten, so -1 is returned.
        synchronized (lock) {
            final long nowTime = SystemUtil.getAdjustedTime();
            float avgAccelMps2 = -1;
            maxTimeS += 3;
            final int minSamples = maxTimeS >> 1; // We need these many samples of speeds otherwise return undefined
            int latestIdx = (sampleIndex - 1 + 10) % 10;
            int lastSampleTimeS = (int) ((nowTime - speedSampleTimes[latestIdx]) / 1000);
            if (lastSampleTimeS < 10 && lastSampleTimeS >= 0) {
                float minSpeedMps = Float.MAX_VALUE, maxSpeedMps = Float.MIN_VALUE;
                int numSamples = 0;
                byte limitsCheckSet = 0;

                long timeAtMinSpeedMs = -1;
                long timeAtMaxSpeedMs = -1;

                for (int index = 0; index < 10; index++) {
                    // Consider only samples that are recent enough
                    int sampleTimeDelta = (int) ((nowTime - speedSampleTimes[index]) / 1000);
                    if (sampleTimeDelta <= maxTimeS && speedSamples[index] >= 0) {
                        ++numSamples;
                        if (speedSamples[index] > maxSpeedMps) {
                            maxSpeedMps = speedSamples[index];
                            timeAtMaxSpeedMs = speedSampleTimes[index];
                            limitsCheckSet |= 1;
                        }
                        if (speedSamples[index] < minSpeedMps) {
                            minSpeedMps = speedSamples[index];
                            timeAtMinSpeedMs = speedSampleTimes[index];
                            limitsCheckSet |= 2;
                        }
                    }
                }

                if (limitsCheckSet != 3 || numSamples < minSamples) {
                    return avgAccelMps2;
                }
                timeDeltaS[0] = (int) ((timeAtMaxSpeedMs - timeAtMinSpeedMs) / 1000);
                int timeDiffS = Math.abs(timeDeltaS[0]);

                // If timeDiffs is beyond the observation window we consider it a false event
                if (timeDiffS <= maxTimeS && timeDiffS >= 0 && maxSpeedMps > loLowerLimitMps) {
                    float speedDiff = maxSpeedMps - minSpeedMps;
                    // When the times or the speeds are equal, 0.1 is returned rather than dividing
                    // by zero or reporting no change.
                    avgAccelMps2 = (timeDiffS == 0 || speedDiff == 0) ? 0.1f : speedDiff / timeDiffS;
                }
            }
            return avgAccelMps2;
        }
    }

    final boolean isSpeedFresh() {
        return !speedStale;
    }

    final boolean isHighMode() {
        return dataMode == 1;
    }

    /**
     * True once the speed ring buffer has been filled, so estimateAcceleration has samples to use.
     */
    final boolean hasAccelerationData() {
        return speedSampleCount >= speedSamples.length;
    }

    /**
     * The last external speed, or -1 before the first external update.
     */
    final float getLastSpeed() {
        return lastSpeed;
    }

    /**
     * The source is closed first so no new fixes are posted. quitSafely lets messages already
     * queued run, and join waits for the thread to end.
     */
    final void stop() throws InterruptedException {
        locationSource.close();
        this.handler.getLooper().quitSafely();
        this.handler.getLooper().getThread().join();
    }

    /**
     * Flags are rechecked under lock because an external update may have arrived after the fix was
     * posted. The fix's time is converted from elapsed realtime to wall time before it is sampled.
     */
    private void handleLocation(Location location) {
        synchronized (lock) {
            if (speedStale && location.hasSpeed()) {
                final long timestampMs = SystemUtil.toWallTime(location.getElapsedRealtimeNanos() / 1000000);
                recordSpeedSample(location.getSpeed(), timestampMs);
            }
            if (needsLocation) {
                final LMLocation loc = obtainLocation();

                // Populate location object here
                loc.copyFrom(location, 0);
                loc.instanceNum = nextInstanceNum();

                boolean usingLocSpeed;

                // Example: an external speed 2000 ms old replaces the fix's speed with lastSpeed.
                // One 5000 ms old leaves the fix's own speed and marks speed stale, so later fixes
                // feed the ring buffer again.
                if (!speedStale &&
                        (SystemUtil.getAdjustedTime() - lastSpeedTimeMs) < 3000) {
                    //
                    // We are able to provide our calculated speed.
                    //
                    usingLocSpeed = false;
                } else {
                    //
                    // Default 1st case.
                    //
                    usingLocSpeed = true;
                    //
                    // Just reset this.
                    //
                    speedStale = true;
                }

                if (!usingLocSpeed) {
                    loc.speed = lastSpeed;
                    loc.hasSpeed = true;
                }

                this.locations.addLast(loc);
                notifyCallbacks(loc);
                lock.notifyAll();
            }
        }
    }
}
