/*
 * Refreshes the tiles the database reports as due, and calls stop once every refresh has reported
 * back. start launches the job only when countRetryableTiles finds work. onCreate then queues
 * tearDown on AdasEngine, which loads the due tiles into pendingTiles and calls
 * TileService.refreshTile for each one. Each callback logs, records a non-empty error as an event,
 * and posts removeTile to the main thread, where the last removal calls stop.
 */
package dalladex.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TileUpdateService extends BackgroundService {

    static String TAG = "TileUpdateService";

    private DataAccessObject dao;
    /**
     * Filled in tearDown before any refresh starts, and emptied one tile at a time by removeTile
     * on the main thread.
     */
    private List<LMTileInfo> pendingTiles;

    private static int jobId = 973570937;

    @Override
    public void onCreate() {
        super.onCreate();
        dao = AppDatabase.getDataAccessObject(getApplicationContext());
        pendingTiles = new ArrayList<>();
        // Queued through AdasEngine.post rather than run inline in onCreate.
        AdasEngine.post(this::tearDown);
    }

    private void tearDown() {
        List<LMTileInfo> tiles = dao.getTilesDueForUpdate(SystemUtil.getAdjustedTime());
        // All tiles are added before the first refresh, so an early callback cannot empty the list
        // and stop the service while other tiles are still to be started.
        pendingTiles.addAll(tiles);
        // With nothing due, stop is posted at once, since no callback will ever reach removeTile.
        if(tiles.isEmpty()) {
            SystemUtil.postToMain(this::stop);
            return;
        }
        for(LMTileInfo tile:tiles) {
            AppLogger
                    .getInstance(this)
                    .logToFile(TAG, "run", "Updating tile- " + tile);
            TileService.refreshTile(tile, new TileUpdateCallback(getApplicationContext(), tile) {
                @Override
                final void notifyResult(String error) {
                    AppLogger.getInstance(TileUpdateService.this)
                            .logToFile(TAG, "updateFinished", "Tile update finished, tileId="
                                    + tile.tileId);
                    SystemUtil.postToMain(() -> removeTile(tile));
                    if(!SystemUtil.isNullOrEmpty(error)) {
                        Event.EventBuilder builder = new Event.EventBuilder(TileUpdateService.this.getApplicationContext(),
                                "LOCEE-TileUpdateException")
                                .addAttribute("message",error);

                        EventReporter.insertEvent(TileUpdateService.this.getApplicationContext(),builder);
                    }
                }
            }, getApplicationContext());
        }
    }

    private void removeTile(LMTileInfo tileInfo) {
        // List.remove drops a single entry matched by equals, so duplicate tiles each need their
        // own callback before the size reaches 0.
        pendingTiles.remove(tileInfo);
        if(pendingTiles.size() == 0) stop();
    }

    @Override
    final int getJobId() {
        return jobId;
    }

    static boolean hasTilesToUpdate(Context context) {
        // Counts tiles with countRetryableTiles, a different query from the getTilesDueForUpdate
        // call that tearDown uses.
        return AppDatabase.getDataAccessObject(context).countRetryableTiles(SystemUtil.getAdjustedTime()) > 0;
    }

    static void start(Context context) {
        if(hasTilesToUpdate(context)) {
            launchService(context,TileUpdateService.class,null, jobId);
        }
    }
}
