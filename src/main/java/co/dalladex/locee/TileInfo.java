/*
 * Names a tile by id and the box it covers; the emitter keys its maps by the id and tests each
 * location against the box.
 */
package co.dalladex.locee;

public final class TileInfo {
    private final int tileId;
    private final Boundary boundary;

    public TileInfo(int tileId, Boundary boundary) {
        this.tileId = tileId;
        this.boundary = boundary;
    }

    public int getTileId() { return tileId; }
    public Boundary getBoundary() { return boundary; }

    @Override
    public String toString() {
        return "TileInfo{tileId=" + tileId + ", boundary=" + boundary + "}";
    }
}
