package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's tile overlay options.
 */
public class MapOverlayOptions {
    TileSource tileSource;

    public MapOverlayOptions tileSource(TileSource tileSource) {
        this.tileSource = tileSource;
        return this;
    }
}
