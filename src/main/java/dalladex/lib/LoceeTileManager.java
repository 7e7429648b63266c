/*
 * Feeds device locations into a LocationEventEmitter and serves the tiles it asks for, either from
 * saved files tracked in the database or by downloading them, then turns matched speed-sign
 * results into recorder events. The emitter is created on the first onLocation call from every
 * saved tile and gets callbacks for requesting, loading and deleting tiles, building its
 * configuration and logging. Download results are posted onto the handler, where counters, the
 * emitter, retryTasks and the tile-usage list are updated. shutdown posts releaseResources to that
 * same handler and waits for it, after which the closed flag makes later calls and callbacks
 * return early.
 */
package dalladex.lib;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import co.dalladex.locee.Configuration;
import co.dalladex.locee.Location;
import co.dalladex.locee.LocationEventEmitter;
import co.dalladex.locee.PollResult;
import co.dalladex.locee.TileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

final class LoceeTileManager {

    /**
     * Thread on which download results and releaseResources run; shutdown sets it to null so late
     * download callbacks stop posting.
     */
    private Handler handler;
    private Context context;
    @Nullable
    private TripDataRecorder recorder;
    private LocationEventEmitter emitter;
    private ADASParameters adasParams;
    private long lastSweepTime;
    private final DataAccessObject dao;
    /**
     * Volatile so the value set in releaseResources is visible to whichever threads later call
     * onLocation or run posted callbacks.
     */
    private volatile boolean closed;
    /**
     * Overwritten on every match, so it holds only the most recently posted poll callback, the one
     * releaseResources cancels.
     */
    private Runnable pendingPoll;
    /**
     * Keyed by tile id, so each tile has at most one entry; an entry goes away when that tile
     * downloads or when pruning in onTileFailed drops it.
     */
    private SparseArray<RetryTask> retryTasks;
    /**
     * Running totals published as recorder attributes each time they change; they are never reset.
     */
    private int downloadFailCount;
    private int downloadSuccessCount;
    private int savedTileReadErrorCount;
    private int savedTileRequestCount;
    private int newTileRequestCount;
    /**
     * One JSON entry per loaded tile, cleared by flushTilesUsed only when a recorder is present.
     */
    private ArrayList<JSONObject> pendingTileUsage = new ArrayList<>();

    /**
     * Pairs a tile's reusable retry callback with the time of its first recorded failure, which
     * pruning compares against one hour.
     */
    final class RetryTask {
        Runnable retryRunnable;
        long lastFailureTime;
    }

    LoceeTileManager(
            Context context,
            TripDataRecorder recorder,
            Handler handler
    ) {
        this.context = context;
        dao = AppDatabase.getDataAccessObject(context);
        this.recorder = recorder;
        this.handler = handler;
        retryTasks = new SparseArray<>();
        // Reads the recorder directly, so a null recorder here throws.
        adasParams = recorder.getADASParamaters();
        // Database queries and file deletes run synchronously on the constructing thread.
        deleteOldVersionTileData();
    }

    private void deleteOldVersionTileData() {
        List<LMTileInfo> tiles = dao.getTilesByVersion();
        if (tiles.size() == 0) {
            return;
        }
        // Delete these tiles
        for (LMTileInfo tile : tiles) {
            // The file is removed before the database row; a missing file is skipped and the row
            // is still deleted.
            File file = new File(tile.filePath);
            if (file.exists()) {
                file.delete();
            }
            dao.deleteTile(tile.tileId);
        }
        AppLogger.getInstance(context).logToFile(
                "LOCEEProcess",
                "deleteOldVersionTileData",
                "Deleted old tiles:" + tiles.size()
        );
    }

    final void onLocation(LMLocation location) {

        if (this.closed) {
            return;
        }

        PollResult result = null;
        // On the first location the emitter is created with that location as its start and no
        // check runs, so result stays null and nothing is posted.
        if (this.emitter == null) {
            // Make sure LOCEE is started
            if (this.emitter == null) {
                // Each saved tile's id and bounds go through CameraSelector to build the TileInfo
                // array handed to the emitter.
                List<LMTileInfo> tiles = this.dao.getAllTiles();
                TileInfo[] infos = new TileInfo[tiles.size()];
                for (int i = 0; i < tiles.size(); ++i) {
                    LMTileInfo tile = tiles.get(i);
                    TileInfo tileInfo =
                            new CameraSelector(
                                    tile.tileId,
                                    tile.latMin,
                                    tile.lonMin,
                                    tile.latMax,
                                    tile.lonMax
                            ).getTileInfo();
                    infos[i] = tileInfo;
                }
                this.emitter = new LocationEventEmitter(
                        tileInfo -> this.requestTile(tileInfo),
                        tileId -> this.loadSavedTile(tileId),
                        tileId -> this.deleteTile(tileId),
                        (lat, lon) -> buildConfig(lat, lon),
                        infos,
                        new Location(
                                location.latitude,
                                location.longitude,
                                location.bearing,
                                Math.max(0F, location.speed),
                                Math.max(0F, location.accuracy)
                        ),
                        (level, text) -> logLocee(level, text)
                );
                AppLogger.getInstance(this.context).logToFile(
                        "LOCEEProcess",
                        "initLOCEE",
                        "LOCEE initialized with saved tile count:" + infos.length
                );
            }
        } else {
            Location sfLocation = new Location(
                    location.latitude,
                    location.longitude,
                    location.bearing,
                    // make sure speed and accuracy are not negative
                    Math.max(0F, location.speed),
                    Math.max(0F, location.accuracy)
            );
            result = emitter.check(sfLocation);
        }
        if (result != null && result.isMatched()) {
            final PollResult currentResult = result;
            // Captured in final locals so the delayed callback uses this result and location even
            // after later calls.
            pendingPoll = () -> this.handlePollResult(currentResult, location);
            // Runs after result.getDelayMillis(); handlePollResult rechecks closed because
            // shutdown may happen in between.
            AdasEngine.postDelayed(pendingPoll, result.getDelayMillis());
        }
    }

    private void handlePollResult(PollResult result, LMLocation location) {
        // Generate SpeedMatched as a callback
        try {
            // Read when the callback runs, so a null adasParams after shutdown disables delivery.
            boolean speedingEnabled = adasParams != null &&
                    adasParams.getSpeedingViolationConfig().isEnabled();
            if (this.closed || !speedingEnabled) {
                return;
            }
            co.dalladex.locee.Event event = result.getMatch();
            if (event == null) {
                return;
            }
            if (event.getEventValue() instanceof SpeedSignEvent) {
                SpeedSignEvent speedSignEvent = (SpeedSignEvent)event.getEventValue();
                // Signs at speed 5 or below are dropped: a speed of 5 is ignored, 6 is sent.
                if (recorder != null && speedSignEvent.getSpeed() > 5) {
                    recorder.sendLOCEESpeedSignDetectedEvent(
                            speedSignEvent,
                            result,
                            event,
                            location
                    );
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void logLocee(int level, String text) {
        AppLogger.getInstance(this.context).logToFile(
                "LOCEEProcess",
                "LOCEE_SDK_LOG",
                "LOCEE_LOG:" + text
        );
    }

    private Configuration buildConfig(double lat, double lon) {
        Configuration config =
                this.recorder != null ?
                        this.recorder.getADASParamaters().getLOCEEConfig() :
                        null;
        if (config != null) {
            return config;
        }
        // Fallback used when the recorder is gone or supplies no config; the sixth argument works
        // out to 7 * 7 = 49.
        return new Configuration(
                0.04d,
                15d,
                0.01d,
                2d,
                6d,
                7d * 7,
                0.005d,
                0.01d,
                0.25d
        );
    }

    private void deleteTile(int tileId) {
        // Unknown ids return without touching files or rows.
        LMTileInfo tileInfo = dao.getTileInfo(tileId);
        if (tileInfo == null) {
            return;
        }
        AppLogger.getInstance(context).logToFile(
                "LOCEEProcess",
                "deleteTile",
                "Tile :" + tileInfo
        );
        File file = new File(tileInfo.filePath);
        if (file.exists()) {
            file.delete();
        }
        dao.deleteTile(tileId);
    }

    private void loadSavedTile(int tileId) {
        if (this.recorder != null) {
            // Counted before the load, so failed reads appear both here and in
            // savedTileReadErrorCount.
            recorder.setAttribute("locee.savedTileRequestCount", ++savedTileRequestCount);
        }
        CameraPlayerFactory factory = TileService.loadTile(this.context, tileId);
        if (factory == null || factory.tile == null) {
            if (this.recorder != null) {
                recorder.setAttribute("locee.savedTileReadErrorCount", ++savedTileReadErrorCount);
            }
            AppLogger.getInstance(this.context).logWarningToFile(
                    "LOCEEProcess",
                    "getSavedTile",
                    "Error reading local tile data:" + tileId
            );
            return;
        }
        AppLogger.getInstance(this.context).logToFile(
                "LOCEEProcess",
                "getSavedTile",
                "Sending saved tile:" + factory.tile.getTileInfo() +
                        " points:" +
                        factory.tile.getEvents().length
        );
        // A tile read before the emitter exists is logged but neither delivered nor recorded as
        // used.
        if (this.emitter != null) {
            this.emitter.loadTile(tileId, factory.tile);
            recordSavedTile(factory);
        }
    }

    private void recordSavedTile(CameraPlayerFactory factory) {
        // Cache every tile used
        try {
            TileInfo tileInfo = factory.tile.getTileInfo();
            JSONObject json = new JSONObject();
            json.put("createdAt", factory.deviceSerial);
            json.put("updatedAt", factory.deviceType);
            json.put("clusterCount", factory.type);
            json.put("latitudeMin", tileInfo.getBoundary().getLatMin());
            json.put("latitudeMax", tileInfo.getBoundary().getLatMax());
            json.put("longitudeMin", tileInfo.getBoundary().getLonMin());
            json.put("longitudeMax", tileInfo.getBoundary().getLonMax());
            json.put("tileId", tileInfo.getTileId());
            pendingTileUsage.add(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Check if its time to flush tile usage event based on time elapsed since the last flush.
        final long FLUSH_INTERVAL = 216000000L;
        long now = SystemUtil.getAdjustedTime();
        if (now - this.lastSweepTime > FLUSH_INTERVAL) {
            flushTilesUsed(this.recorder);
            // Advances even when flushTilesUsed returns early for a null recorder, so pending
            // entries then wait for the next window.
            this.lastSweepTime = now;
        }
    }

    private void flushTilesUsed(@Nullable TripDataRecorder recorder) {
        if (recorder == null) {
            return;
        }
        if (pendingTileUsage.size() == 0) {
            return;
        }
        // kMaxUsage is passed as the array cap, and "overflow" is true when more than 100 entries
        // were pending, e.g. 130 pending gives true; the whole list is cleared either way.
        final int kMaxUsage = 100;
        final String kTag = "LOCEE-Tiles-Used";
        Event.EventBuilder event =
                new Event.EventBuilder(this.context, kTag)
                        .addJsonArrayAttribute(
                                "tilesUsed",
                                pendingTileUsage,
                                kMaxUsage
                        ).addAttribute(
                            "overflow",
                            pendingTileUsage.size() > 100
                        );
        recorder.recordEvent(event);
        pendingTileUsage.clear();
    }

    private void requestTile(TileInfo tileInfo) {
        AppLogger.getInstance(this.context).logToFile(
                "LOCEEProcess",
                "downloadTileData",
                "Get new tile requested" + tileInfo
        );
        if (this.recorder != null) {
            recorder.setAttribute("locee.newTileRequestCount", ++newTileRequestCount);
        }
        downloadTile(tileInfo);
    }

    private void downloadTile(TileInfo tileInfo) {
        TileService.fetchSpeedSigns(
                this.context,
                tileInfo,
                new TileParseHandler(this.context, tileInfo) {
                    @Override
                    final void deliverTile(CameraPlayerFactory factory) {
                        // Results are posted to the handler so state changes happen on its thread;
                        // once shutdown nulls handler, results are dropped.
                        if (handler != null) {
                            handler.post(() -> onTileDownloaded(tileInfo, factory));
                        }
                    }

                    @Override
                    final void onFailure(int status, String text) {
                        AppLogger.getInstance(context).logDebug(
                                "LOCEEProcess",
                                "onTileDownloadFailure",
                                "Unable to download tile status:" + status +
                                        ", message:" +
                                        SystemUtil.truncate(text)
                        );
                        if (handler != null) {
                            handler.post(() -> onTileFailed(status, tileInfo));
                        }

                    }
                }
        );
    }

    private void onTileDownloaded(TileInfo tileInfo, CameraPlayerFactory factory) {
        if (this.closed) {
            return;
        }
        AppLogger.getInstance(this.context).logToFile(
                "LOCEEProcess",
                "onTileDownloadSuccess",
                "Tile Download Success:" + tileInfo.getTileId()
        );
        if (recorder != null) {
            recorder.setAttribute("locee.tileDownloadCount", ++downloadSuccessCount);
        }
        if (this.emitter != null) {
            this.emitter.loadTile(tileInfo.getTileId(), factory.tile);
            recordSavedTile(factory);
        }
        // With the entry gone, a later failure of this tile starts a fresh RetryTask with a new
        // failure time.
        retryTasks.remove(tileInfo.getTileId());
    }

    private void onTileFailed(int status, TileInfo tileInfo) {
        if (this.closed) {
            return;
        }
        if (recorder != null) {
            recorder.setAttribute("locee.tileDownloadFailCount", ++downloadFailCount);
            recorder.setAttribute("locee.lastTileDownloadFailureStatusCode", status);
        }
        // Only status 0 is retried; any other status, such as 404, is counted and then dropped.
        boolean shouldRetry = status == 0;
        if (!shouldRetry) {
            return;
        }
        // Reusing an existing task keeps its runnable and first failure time, so the one-hour age
        // is measured from the first failure.
        RetryTask retryTask = retryTasks.get(tileInfo.getTileId());
        if (retryTask == null) {
            retryTask = new RetryTask();
            retryTask.lastFailureTime = SystemUtil.getAdjustedTime();
            retryTask.retryRunnable =
                    () -> this.retryTileDownload(tileInfo);
            retryTasks.put(tileInfo.getTileId(), retryTask);
        }
        // Retry after 60 seconds
        AdasEngine.postDelayed(retryTask.retryRunnable, 1000 * 60L);
        // Pruning runs only with more than 10 pending tiles; e.g. with 11 entries, any whose first
        // failure is over 3,600,000 ms old is removed and its posted retry cancelled.
        if (retryTasks.size() > 10) {
            // Walking backwards keeps removeAt from shifting entries not yet visited.
            for (int i = retryTasks.size() - 1; i >= 0; --i) {
                retryTask = retryTasks.valueAt(i);
                long now = SystemUtil.getAdjustedTime();
                if (now - retryTask.lastFailureTime > 1000 * 3600L) {
                    retryTasks.removeAt(i);
                    AdasEngine.removeCallbacks(retryTask.retryRunnable);
                }
            }
        }
    }

    /**
     * Called after the retry delay has expired.
     */
    private void retryTileDownload(TileInfo tileInfo) {
        downloadTile(tileInfo);
    }


    // Release resources
    final void shutdown() throws InterruptedException {
        Semaphore s = new Semaphore(0);
        // Must not be called on the handler's own thread: acquire would block its looper, so
        // releaseResources would never run.
        this.handler.post(() -> this.releaseResources(s));
        // Blocks until releaseResources has released the single permit.
        s.acquire();
        this.handler = null;
        return;
    }

    private void releaseResources(Semaphore s) {
        // Flush tiles used event if any
        flushTilesUsed(this.recorder);
        AdasEngine.removeCallbacks(pendingPoll);
        for (int i = 0; i < retryTasks.size(); ++i) {
            AdasEngine.removeCallbacks(retryTasks.valueAt(i).retryRunnable);
        }
        retryTasks.clear();
        if (emitter != null) {
            emitter.close();
        }
        recorder = null;
        // Set after cleanup, so anything that sees closed finds retries cancelled and the emitter
        // closed.
        this.closed = true;
        adasParams = null;
        s.release();
    }
}
