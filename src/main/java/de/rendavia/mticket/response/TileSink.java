/*
 * Destination for a downloaded tile's bytes; save reports whether the tile was stored.
 */
package de.rendavia.mticket.response;

import java.io.InputStream;

public interface TileSink {

    boolean save(TileProvider provider, MapMarker tile, InputStream stream);
}
