package co.dalladex.locee;

/**
 * Hands each accepted tile straight to the native _accept method.
 */
public class TileConsumer implements Consumer<Tile> {
    private long _nativeHandle; // native c++ obj; do not touch

    public TileConsumer() {}

    @Override
    public void accept(Tile tile) {
        this._accept(tile);
    }

    public native void _accept(Tile record);
}
