/*
 * Loads, saves, downloads and parses speed-sign tiles. Downloads go through BackgroundExecutor to
 * SensorFusion requests, whose handlers receive the response. Tile rows live in the
 * DataAccessObject, and their CSV data sits in encrypted files written by saveTileData and read by
 * readTileData. loadTile joins the two, turning a stored row and its file into a Tile of Events
 * via parseEvents, and drops both row and file when the data cannot be read. parseClusters and
 * parseEvents share the header handling in ClusterCsvCodec and parseCluster's column mapping.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import co.dalladex.locee.Event;
import co.dalladex.locee.Tile;
import co.dalladex.locee.TileInfo;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

final class TileService {

    /**
     * Returns at once; the request runs on the background executor and its response reaches
     * handler.
     */
    static void fetchSpeedSigns(final Context ctx, final TileInfo info, final TileParseHandler handler) {
        BackgroundExecutor.execute(() -> requestSpeedSigns(ctx, info, handler));
    }

    private static void requestSpeedSigns(final Context ctx, final TileInfo info, final TileParseHandler parseHandler) {
        // Unlike requestTileUpdate, this URL has no since parameter, only the boundary from info.
        final String url = SensorFusion.getApiBaseUrl(ctx) + "/location-intel/speed-signs/diff" +
                "?latitudeMin=" + info.getBoundary().getLatMin() +
                "&longitudeMin=" + info.getBoundary().getLonMin() +
                "&latitudeMax=" + info.getBoundary().getLatMax() +
                "&longitudeMax=" + info.getBoundary().getLonMax() +
                "&format=csv|gzip";
        SensorFusion.sendRequestWithFlag(ctx, url, parseHandler, true);
    }

    private static void deleteTile(final Context ctx, final LMTileInfo tileInfo) {
        AppLogger.getInstance(ctx).logToFile("TileService", "deleteTile", "Tile :" + tileInfo);
        // Delete the file
        File saveFile = new File(tileInfo.filePath);
        // A file that is already absent counts as deleted, so the row is still removed. A failed
        // delete keeps the row pointing at the file.
        boolean deleted = !saveFile.exists();
        if (saveFile.exists()) {
            deleted = saveFile.delete();
        }

        if (deleted) {
            DataAccessObject dataAccessObject = AppDatabase.getDataAccessObject(ctx);
            dataAccessObject.deleteTile(tileInfo.tileId);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("deleteLOCEETileEntry: ")
                .append(tileInfo.tileId);
    }

    /**
     * Load a saved tile and returns results containing the tile
     *
     * @param ctx    Parent context
     * @param tileId Tile id
     * @return Results containing the requested tile, or else null
     */
    static CameraPlayerFactory loadTile(final Context ctx, final int tileId) {
        // Returns null for an unknown tile id, a null read or an IOException; the last two also
        // delete the tile's row and file. Row format errors don't fail the load, because
        // parseEvents gives those rows default events, and its error message is dropped here.
        DataAccessObject dataAccessObject = AppDatabase.getDataAccessObject(ctx);
        LMTileInfo tileInfo = dataAccessObject.getTileInfo(tileId);
        if (tileInfo == null) {
            return null;
        }

        try {
            // Load tile data from file
            String eventsCsv = readTileData(tileInfo);
            if (eventsCsv == null) {
                // Delete tile info and file
                deleteTile(ctx, tileInfo);
                return null;
            }
            // Parse contents as Locee Events
            String[] errorMessage = new String[1];
            Event[] events = parseEvents(eventsCsv, errorMessage);

            // Create LOCEE data tile from events and the matching tile info
            CameraPlayerFactory parseResult = new CameraPlayerFactory();
            // The boundary comes from the stored row, not from the CSV; the CameraSelector is
            // built here to obtain the TileInfo.
            parseResult.tile = new Tile(events, new CameraSelector(tileInfo.tileId, tileInfo.latMin, tileInfo.lonMin, tileInfo.latMax, tileInfo.lonMax).getTileInfo());
            // type holds the event count, and the two timestamps are stored as ISO strings.
            parseResult.type = events.length;
            parseResult.deviceSerial = TimeFormats.formatIso(tileInfo.downloadTimestamp);
            parseResult.deviceType = TimeFormats.formatIso(tileInfo.lastUpdateTimestamp);
            return parseResult;
        } catch (IOException exc) {
            deleteTile(ctx, tileInfo);
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Returns at once; the diff request runs on the background executor and reports to callback.
     */
    static void refreshTile(final LMTileInfo tileInfo, final TileUpdateCallback callback, final Context sys) {
        BackgroundExecutor.execute(() -> requestTileUpdate(sys, tileInfo, callback));
    }


    private static void requestTileUpdate(final Context ctx, final LMTileInfo tileInfo, final TileUpdateCallback diffCallback) {
        // since carries the tile's lastUpdateTimestamp, which TileUpdateCallback replaces with the
        // response's requestedAt on success.
        final String url = SensorFusion.getApiBaseUrl(ctx) + "/location-intel/speed-signs/diff" +
                "?since=" + TimeFormats.formatIso(tileInfo.lastUpdateTimestamp) +
                "&latitudeMin=" + tileInfo.latMin +
                "&longitudeMin=" + tileInfo.lonMin +
                "&latitudeMax=" + tileInfo.latMax +
                "&longitudeMax=" + tileInfo.lonMax +
                "&format=csv|gzip";
        SensorFusion.sendRequestWithFlag(ctx, url, diffCallback, true);
    }

    /**
     * Read the tile data file
     *
     * @param tileInfo Basic tile information
     * @return Contents of the tile data file or else null
     */
    @Nullable
    static String readTileData(LMTileInfo tileInfo) throws IOException {
        // Load tile data from file
        File file = new File(tileInfo.filePath);
        // A null result here makes loadTile delete the tile, and makes TileUpdateCallback merge
        // changes onto an empty set.
        return AdasEngine.readEncrypted(file);
    }

    /**
     * Writes to a fresh file each time and updates filePath and nextUpdateTimestamp only in
     * memory. Callers must persist tileInfo and remove the previous file themselves, as
     * TileUpdateCallback does.
     */
    static void saveTileData(final String eventsCsv, final LMTileInfo tileInfo, final Context ctx) throws IOException {
        // Compute a full path
        String dateTag = TimeFormats.nowCompact();
        // The compact timestamp plus 20 random characters keeps successive saves from reusing a
        // file name.
        String uniqueFilename = dateTag + SystemUtil.randomAlphanumeric(20);
        String tileDir = SystemUtil.getTileDataDir(ctx);
        String filePath = tileDir + File.separator + uniqueFilename;
        File file = new File(filePath);

        // Save data in file system
        AdasEngine.saveEncrypted(eventsCsv, file);

        // Update tile info object
        tileInfo.filePath = filePath;
        // The next refresh falls due seven days after this save.
        tileInfo.nextUpdateTimestamp = SystemUtil.getAdjustedTime() + TimeUnit.DAYS.toMillis(7);
    }

    /**
     * Turns CSV text into Clusters, one per line after the header, using whichever known columns
     * the header names. Null text yields an empty array. A row that throws NumberFormatException
     * is counted and its line kept for errorMessage[0]. Its slot still holds a Cluster with the
     * fields set before the failure and defaults after.
     */
    static Cluster[] parseClusters(final String clusterCSVString, final String[] errorMessage) {
        int nFormatErrors = 0;
        Cluster[] clusters = null;
        boolean nullCluster = true;
        // Counts clusters in CSV data string
        int length = 0;
        String faultyCSVLine = "";
        if (clusterCSVString != null) {
            // StringTokenizer skips empty lines, so blank lines neither count nor produce
            // clusters. Example: "h\nr1\n\nr2" gives three tokens and two clusters.
            StringTokenizer tokenizer = new StringTokenizer(clusterCSVString, "\n");
            final int totalCount = tokenizer.countTokens();
            if (totalCount > 0) {
                // A header-only string gives length 0 and a non-null empty array.
                length = totalCount - 1;
                nullCluster = false;

                clusters = new Cluster[length];
                final Cluster[] clustersFinal = clusters;
                for (int i = 0; i < length; i++) {
                    clustersFinal[i] = new Cluster();
                }

                int i = 0;

                // The first line is always taken as the header. If it names no known field, every
                // row reads as defaults.
                final byte[] headerOffsets = ClusterCsvCodec.parseHeader(tokenizer.nextToken());
                // Second line of CSV is where the data points with numbers start
                while (tokenizer.hasMoreTokens()) {
                    final String clusterCSV = tokenizer.nextToken();
                    try {
                        final String[] tokens = clusterCSV.split(",");
                        parseCluster(tokens, headerOffsets, clustersFinal[i++]);
                    } catch (final NumberFormatException e) {
                        nFormatErrors++;
                        faultyCSVLine = clusterCSV;
                        e.printStackTrace();
                    }
                }
            }
        }

        if (nullCluster) {
            clusters = new Cluster[0];
        }
        if (nFormatErrors > 0) {
            // Only the last faulty line is kept, and the count is reported against length, the
            // number of lines after the header.
            errorMessage[0] = "NumberFormatException: " + nFormatErrors + " out of " + length + " : " + faultyCSVLine;
        }
        return clusters;
    }

    /**
     * Sets every Cluster field from tokens, so a reused Cluster carries nothing over from its
     * previous row when parsing succeeds. On a throw, fields keep the values set up to the failing
     * column.
     */
    private static void parseCluster(final String[] tokens, final byte[] headers, Cluster cluster) {
        cluster.clusterId = ClusterCsvCodec.parseLong(tokens, headers[2]);
        cluster.latitude = ClusterCsvCodec.parseDouble(tokens, headers[3]);
        cluster.longitude = ClusterCsvCodec.parseDouble(tokens, headers[4]);
        cluster.bearing = ClusterCsvCodec.parseDouble(tokens, headers[5]);
        cluster.speed = ClusterCsvCodec.parseDouble(tokens, headers[6]);
        cluster.accuracy = ClusterCsvCodec.parseDouble(tokens, headers[7]);
        // Rounds half up for positive values: 49.5 becomes 50.0 and casts to 50, while 49.4
        // becomes 49.9 and casts to 49.
        cluster.speedSignValue = (int) (ClusterCsvCodec.parseFloat(tokens, headers[8]) + 0.5f);
        cluster.schoolZone = ClusterCsvCodec.parseBoolean(tokens, headers[9]);
        cluster.deleted = ClusterCsvCodec.parseBoolean(tokens, headers[10]);
    }

    /**
     * Passes the cluster's values into a new SpeedSignEvent and Event stored at index i, which is
     * why parseEvents can reuse one Cluster for every row.
     */
    private static void addEvent(final Cluster cluster, final int i, final String override, final boolean real,
                                 final Event[] events) {
        final SpeedSignEvent selector = new SpeedSignEvent(cluster.clusterId, cluster.speedSignValue, cluster.schoolZone, override, real);
        events[i] = new Event(cluster.latitude, cluster.longitude, cluster.bearing, cluster.speed, cluster.accuracy, selector);
    }

    /**
     * Parse list of events from their serialized CSV format
     *
     * @param allDataCSVString String containing serialized Events
     * @param errorMessage     Array in which to look for error message if any
     * @return Array of events
     */
    static Event[] parseEvents(final String allDataCSVString, final String[] errorMessage) {
        boolean nullCluster = true;
        Event[] events = null;
        int nFormatErrors = 0;
        int length = 0;
        String faultyCSVLine = "";

        if (allDataCSVString != null) {
            // A null string or one with only a header leaves length at 0 or below and yields an
            // empty array.
            length = new StringTokenizer(allDataCSVString, "\n").countTokens() - 1;
            if (length > 0) {
                nullCluster = false;
                events = new Event[length];
                final StringTokenizer tokenizer = new StringTokenizer(allDataCSVString, "\n");
                // Skip headers, which is first line of CSV
                final byte[] headers = ClusterCsvCodec.parseHeader(tokenizer.nextToken());
                // One Cluster is reused for all rows because parseCluster overwrites every field;
                // nullObject keeps its defaults and stands in for failed rows.
                final Cluster cluster = new Cluster();
                final Cluster nullObject = new Cluster();
                int i = 0;
                while (tokenizer.hasMoreTokens()) {
                    final String clusterCSV = tokenizer.nextToken();
                    try {
                        final String[] columns = clusterCSV.split(",");
                        // override is read as raw text and real as a boolean. Both take defaults
                        // when the header lacks their columns, as it does for CSV written by
                        // toCsv.
                        final String override = ClusterCsvCodec.getString(columns, headers[0]);
                        final boolean real = ClusterCsvCodec.parseBoolean(columns, headers[1]);
                        parseCluster(columns, headers, cluster);
                        addEvent(cluster, i, override, real, events);
                    } catch (final NumberFormatException exc) {
                        nFormatErrors++;
                        faultyCSVLine = clusterCSV;
                        exc.printStackTrace();
                        // A failed row still fills slot i with a default event, so events keeps
                        // one entry per data line and no slot stays null.
                        addEvent(nullObject, i, "", false, events);
                    }
                    i++;
                }
            }
        }

        if (nullCluster) {
            events = new Event[0];
        }
        if (nFormatErrors > 0) {
            errorMessage[0] = "NumberFormatException: " + nFormatErrors + " out of " + length + " : " + faultyCSVLine;
        }
        return events;
    }
}
