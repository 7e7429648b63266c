/*
 * Applies the response of a tile diff request to a stored tile. onSuccess reads the request time
 * and a change CSV, merges the changes into the clusters saved for the tile, writes the result to
 * a new encrypted file and saves the row. onFailure records the failed request and drops the tile
 * once that request is marked to drop. Both paths end in the subclass's notifyResult.
 */
package dalladex.lib;

import android.content.Context;
import android.util.LongSparseArray;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

abstract class TileUpdateCallback extends NetworkTimeoutOperation {

    private final DataAccessObject dao;
    private final LMTileInfo tile;
    private Context context;

    TileUpdateCallback(final Context context, final LMTileInfo tile) {
        this.context = context;
        dao = AppDatabase.getDataAccessObject(context);
        this.tile = tile;
    }

    @Override
    void onSuccess(int code, String jsonResponse) {
        try {
            final String[] errorMessage = new String[1];
            final JSONObject results = new JSONObject(jsonResponse);
            // A missing key or unparsable JSON throws into the catch below, which hands the
            // response to onFailure with code -1.
            final String requestedAt = results.getString("requestedAt");
            final long updateTime = TimeFormats.parseIsoTime(requestedAt);
            final String changesCSV = results.getString("changesCSV");
            final Cluster[] clusters = TileService.parseClusters(changesCSV, errorMessage);

            // When there are no changes, including a header-only CSV, only the timestamps move and
            // the data file is left as it is.
            if (clusters.length == 0) {
                tile.lastUpdateTimestamp = updateTime;
                tile.nextUpdateTimestamp = SystemUtil.getAdjustedTime() + TimeUnit.DAYS.toMillis(7);
                dao.insertTile(tile);
            } else {
                // Parse existing clusters from file
                final String[] previousErrorMessage = new String[1];
                // A null read yields an empty previous set, so the tile's new data holds only the
                // non-deleted changes.
                String previousToUpdate = TileService.readTileData(tile);
                Cluster[] previous = TileService.parseClusters(previousToUpdate, previousErrorMessage);
                final LongSparseArray<Cluster> previousMap = new LongSparseArray<>(previous.length);
                final LongSparseArray<Cluster> oldlySparse = new LongSparseArray<>(clusters.length);
                final LongSparseArray<Cluster> updatedSparse = new LongSparseArray<>(clusters.length);
                for (Cluster cluster : previous) {
                    previousMap.put(cluster.clusterId, cluster);
                }
                // Example: previous ids 1, 2, 3 with changes of 2 updated, 3 deleted and 4 added
                // give 1, the new 2 and 4. Deletes run after upserts, so an id listed both ways
                // ends up removed.
                for (Cluster cluster : clusters) {
                    // Split markers for deleting from markers to upsert in the maps
                    if (cluster.deleted) {
                        oldlySparse.put(cluster.clusterId, cluster);
                    }
                    if (!cluster.deleted) {
                        updatedSparse.put(cluster.clusterId, cluster);
                    }
                }
                for (int i = 0; i < updatedSparse.size(); i++) {
                    previousMap.put(updatedSparse.keyAt(i), updatedSparse.valueAt(i));
                }
                for (int i = 0; i < oldlySparse.size(); i++) {
                    previousMap.delete(oldlySparse.keyAt(i));
                }

                // LongSparseArray keeps its keys sorted, so the new file lists clusters in
                // ascending clusterId.
                Cluster[] newArray = new Cluster[previousMap.size()];
                for (int i = 0; i < newArray.length; i++) {
                    newArray[i] = previousMap.valueAt(i);
                }

                final String eventsCsv = ClusterCsvCodec.toCsv(newArray);
                final String oldFilePath = tile.filePath;

                // Update LMTileInfo and delete old file
                tile.lastUpdateTimestamp = updateTime;
                // Order matters: the new file is written and the row saved with its path before
                // the old file is removed. An exception part way therefore leaves the row pointing
                // at a file that still exists.
                TileService.saveTileData(eventsCsv, tile, context);
                dao.insertTile(tile);
                File oldFile = oldFilePath == null ? null : new File(oldFilePath);
                if (oldFile != null && oldFile.exists()) {
                    oldFile.delete();
                }
            }

            // errorMessage[0] stays null when the change CSV had no format errors.
            notifyResult(errorMessage[0]);
        } catch (final Exception e) {
            e.printStackTrace();
            onFailure(-1, jsonResponse);
        }
    }

    @Override
    void onFailure(int code, String response) {
        // The tag ties repeated failures for one tile to a single failed-request record.
        final String tag = "tileUpdate_" + tile.tileId;
        addOrUpdateFailedRequest(tag, code, context);
        FailedHTTPRequest failedHTTPRequest = dao.findFailedRequest(tag);
        // When that record says to drop the request, the tile's file and row are both deleted.
        if (failedHTTPRequest != null && failedHTTPRequest.dropRequest) {
            File saveFile = tile.filePath == null ? null : new File(tile.filePath);
            // Delete file
            if (saveFile != null && saveFile.exists()) {
                saveFile.delete();
            }
            dao.deleteTile(tile.tileId);
        }
        // Failures report an empty string rather than a parse message.
        notifyResult("");
    }

    abstract void notifyResult(final String errorMessage);
}
