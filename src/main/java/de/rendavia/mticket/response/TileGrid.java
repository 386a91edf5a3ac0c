package de.rendavia.mticket.response;

import android.graphics.Point;
import android.graphics.Rect;

import de.talnolor.tiles.views.MapView;

/**
 * The tile projection of a map view: the Web Mercator grid, tileSize << zoom pixels wide at each
 * zoom level. Scroll coordinates have (0, 0) at the centre of the grid.
 */
public class TileGrid {
    private final MapView view;
    private final int tileSize;

    public TileGrid(MapView view, int tileSize) {
        this.view = view;
        this.tileSize = tileSize;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getZoom() {
        return view.getZoom();
    }

    /**
     * Width and height of the whole grid in pixels at a zoom level, e.g. 1024 for 256-pixel tiles
     * at zoom 2.
     */
    public int getPixelSize(int zoom) {
        return tileSize << zoom;
    }

    public int scaleForZoom(int zoom) {
        return getPixelSize(zoom);
    }

    /**
     * The visible area in scroll coordinates.
     */
    public Rect getBounds() {
        return view.getScreenRect(null);
    }

    /**
     * The map point under view pixel (x, y) at a zoom level, or null when the pixel lies off the
     * grid.
     */
    public TilePosition positionAt(int x, int y, int zoom) {
        double size = getPixelSize(zoom);
        double gridX = (view.getScrollX() - view.getWidth() / 2 + x + size / 2) / size;
        double gridY = (view.getScrollY() - view.getHeight() / 2 + y + size / 2) / size;
        if (gridX < 0 || gridX > 1 || gridY < 0 || gridY > 1) {
            return null;
        }
        return new TilePosition(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * gridY)))), gridX * 360 - 180);
    }

    /**
     * The scroll position that centres a map point at a zoom level, written into out when it is
     * given.
     */
    public Point toScroll(TilePosition position, Point out, int zoom) {
        double size = getPixelSize(zoom);
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(position.latitude))));
        double gridX = (position.longitude + 180) / 360;
        double gridY = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        if (out == null) {
            out = new Point();
        }
        out.set((int) Math.round(gridX * size - size / 2), (int) Math.round(gridY * size - size / 2));
        return out;
    }
}
