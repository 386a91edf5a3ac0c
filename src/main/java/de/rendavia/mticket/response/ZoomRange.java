package de.rendavia.mticket.response;

/**
 * The zoom levels a tile layer serves. The limits are read from the layer on each call, since its
 * modules may change.
 */
public class ZoomRange {
    final AbstractTileLayer layer;

    public ZoomRange(AbstractTileLayer layer) {
        this.layer = layer;
    }

    public int getMin() {
        return layer.getMinZoom();
    }

    public int getMax() {
        return layer.getMaxZoom();
    }
}
