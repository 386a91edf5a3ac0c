package de.rendavia.mticket.response;

import java.net.URL;

/**
 * Stand-in for the map engine's tile source that names each tile by a URL.
 */
public abstract class UrlTileSource implements TileSource {
    final int width;
    final int height;

    public UrlTileSource(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
