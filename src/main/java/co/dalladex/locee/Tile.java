/*
 * Pairs a tile's events with the id and box it was asked for under; the emitter searches the
 * events and records the info.
 */
package co.dalladex.locee;

/**
 * The speed sign events of one tile.
 */
public final class Tile {
    private final Event[] events;
    private final TileInfo tileInfo;

    public Tile(Event[] events, TileInfo tileInfo) {
        this.events = events;
        this.tileInfo = tileInfo;
    }

    public Event[] getEvents() { return events; }
    public TileInfo getTileInfo() { return tileInfo; }
}
