/*
 * Keeps three maps keyed by tile id: known holds every tile box on record, pending the ones asked
 * for but not yet delivered, and loaded the tiles whose events are searched. Each check first runs
 * cover, which loads or requests a tile around the location and may drop old ones, then picks the
 * nearest matching event among the loaded tiles. The public methods are synchronized on the
 * emitter, so checks and tile callbacks do not interleave.
 */
package co.dalladex.locee;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tiles around the vehicle loaded (saved ones through loadSavedTile, new ones through
 * requestTile, both answered by loadTile) and matches each location against their events.
 */
public final class LocationEventEmitter {
    public interface ConfigProvider { Configuration get(double lat, double lon); }
    public interface Logger { void log(int level, String text); }

    private final Consumer<TileInfo> requestTile;
    private final Consumer<Integer> loadSavedTile, deleteTile;
    private final ConfigProvider configProvider;
    private final Logger logger;
    private final Map<Integer, TileInfo> known = new HashMap<>();
    private final Map<Integer, Tile> loaded = new HashMap<>();
    private final Map<Integer, TileInfo> pending = new HashMap<>();
    private Event lastMatch;
    /**
     * Raised past the highest saved id so new tiles never reuse an id already on record.
     */
    private int nextTileId = 1;
    private boolean closed;

    public LocationEventEmitter(Consumer<TileInfo> requestTile, Consumer<Integer> loadSavedTile, Consumer<Integer> deleteTile,
                                ConfigProvider configProvider, TileInfo[] savedTiles, Location start, Logger logger) {
        this.requestTile = requestTile;
        this.loadSavedTile = loadSavedTile;
        this.deleteTile = deleteTile;
        this.configProvider = configProvider;
        this.logger = logger;
        for (TileInfo info : savedTiles) {
            known.put(info.getTileId(), info);
            nextTileId = Math.max(nextTileId, info.getTileId() + 1);
        }
        logger.log(0, "started with " + savedTiles.length + " tiles at " + start.getLatitude() + "," + start.getLongitude());
    }

    public synchronized PollResult check(Location location) {
        // After close, every check reports no match and touches no tiles.
        if (closed) return new PollResult(null, 0, 0, 0, null);
        Configuration config = configProvider.get(location.getLatitude(), location.getLongitude());
        cover(location, config);
        double reachKm = config.getMaxMatchDistanceKm() + config.getAccuracyPaddingKm();
        Event best = null;
        // Starting at the reach admits only events within it; each later candidate must be no
        // farther, so on a tie the one met later wins.
        double bestKm = reachKm;
        for (Tile tile : loaded.values()) {
            for (Event event : tile.getEvents()) {
                double km = location.distanceKm(event);
                // An event matches when it faces the vehicle's way and lies ahead of it.
                if (km <= bestKm && Location.bearingDiff(location.getBearing(), event.getBearing()) <= config.getMaxBearingDiffDegrees()
                        && Location.bearingDiff(location.getBearing(), location.bearingTo(event)) < 90) {
                    best = event;
                    bestKm = km;
                }
            }
        }
        // The same event twice in a row is reported once; a check with no match resets lastMatch,
        // so the event can be reported again later.
        if (best == null || best == lastMatch) {
            lastMatch = best;
            return new PollResult(null, 0, 0, 0, null);
        }
        lastMatch = best;
        // km times 1000 gives metres, over m/s gives seconds, times 1000 gives ms: 0.5 km at 20
        // m/s is 25 s, 25000 ms. A stopped vehicle gets 0.
        long delay = location.getSpeed() > 0 ? (long) (bestKm * 1000 / location.getSpeed() * 1000) : 0;
        // Accuracy in metres is turned into km to compare with the reach; 150 m against a 0.1 km
        // reach adds a warning.
        String warning = location.getAccuracy() / 1000.0 > reachKm ? "accuracy:" + location.getAccuracy() : null;
        // Confidence falls linearly from 1 at the event to 0 at the reach edge; 0.05 km of a 0.2
        // km reach gives 0.75.
        return new PollResult(best, bestKm, delay, 1 - bestKm / reachKm, warning);
    }

    /** Makes sure a tile holding the location (clear of its border) is loaded or on its way. */
    private void cover(Location location, Configuration config) {
        double lat = location.getLatitude(), lon = location.getLongitude();
        TileInfo cover = null;
        for (TileInfo info : known.values()) {
            Boundary b = info.getBoundary();
            // Tiles whose north-south height in km is under minTileWidthKm never cover; of several
            // qualifying tiles, the last one met in map order is taken.
            if ((b.getLatMax() - b.getLatMin()) * 111.32 >= config.getMinTileWidthKm() && b.contains(lat, lon, config.getTileBorderKm())) cover = info;
        }
        if (cover != null) {
            int id = cover.getTileId();
            if (loaded.containsKey(id) || pending.containsKey(id)) return;
            pending.put(id, cover);
            loadSavedTile.accept(id);
            // loadSavedTile is expected to call loadTile on this thread before returning; the lock
            // is reentrant, so that nested call gets in.
            if (loaded.containsKey(id)) return;
            // An unreadable saved tile is dropped and replaced by a new download.
            pending.remove(id);
            known.remove(id);
        }
        // New tile centred on the location: with a 5 km half side and 1 km padding, half is 6 km,
        // about 0.054° of latitude each way.
        double half = config.getTileHalfSideLengthKm() + config.getTilePaddingKm();
        double dLat = Location.kmToLat(half), dLon = Location.kmToLon(half, lat);
        TileInfo info = new TileInfo(nextTileId++, new Boundary(lat - dLat, lon - dLon, lat + dLat, lon + dLon));
        for (TileInfo old : known.values().toArray(new TileInfo[0])) {
            // Overlap is the share of the old box that the new one covers, so an old box lying
            // mostly inside the new tile is forgotten and deleted.
            if (old.getBoundary().overlap(info.getBoundary()) > config.getMaxOverlapForOldBoxDeletion()) {
                known.remove(old.getTileId());
                loaded.remove(old.getTileId());
                pending.remove(old.getTileId());
                deleteTile.accept(old.getTileId());
            }
        }
        known.put(info.getTileId(), info);
        pending.put(info.getTileId(), info);
        requestTile.accept(info);
    }

    /**
     * A null tile leaves the id pending; for a saved tile, cover then drops it and requests a new
     * one.
     */
    public synchronized void loadTile(int tileId, Tile tile) {
        if (closed || tile == null) return;
        pending.remove(tileId);
        // The tile's own info replaces whatever known held for the id.
        known.put(tileId, tile.getTileInfo());
        loaded.put(tileId, tile);
        logger.log(0, "tile " + tileId + " loaded with " + tile.getEvents().length + " events");
    }

    /**
     * known is kept, but once closed is set, check and loadTile ignore every later call.
     */
    public synchronized void close() {
        closed = true;
        loaded.clear();
        pending.clear();
    }
}
