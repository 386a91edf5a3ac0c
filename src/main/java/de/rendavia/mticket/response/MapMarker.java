package de.rendavia.mticket.response;

/**
 * A map tile: column x and row y of the tile grid at one zoom level. Equal tiles are equal keys
 * in the tile caches and queues.
 */
public class MapMarker {
    private final int x;
    private final int y;
    private final int zoom;

    public MapMarker(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZoom() {
        return zoom;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MapMarker && ((MapMarker) o).x == x && ((MapMarker) o).y == y && ((MapMarker) o).zoom == zoom;
    }

    @Override
    public int hashCode() {
        return (zoom * 31 + x) * 31 + y;
    }
}
