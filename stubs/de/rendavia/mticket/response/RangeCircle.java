/*
 * Keeps the center; remove hands it to the map.
 */
package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's circle, as MapController.addRangeCircle returns it.
 */
public class RangeCircle {
    private final MapController map;
    final RangeCircleOptions options;
    GeoPosition center;

    RangeCircle(MapController map, RangeCircleOptions options) {
        this.map = map;
        this.options = options;
        this.center = options.center;
    }

    public void setCenter(GeoPosition center) {
        this.center = center;
    }

    public void remove() {
        map.remove(this);
    }
}
