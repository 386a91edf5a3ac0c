package de.rendavia.mticket.response;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.talnolor.tiles.views.MapView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The overlays of a MapView, in drawing order. It draws the tiles of the range's layer first and
 * the overlays on top, and offers input to the overlays, the topmost first.
 */
public class OverlayManager extends CopyOnWriteArrayList<Overlay> {
    private final ZoomRange zoomRange;
    private MapView view;

    public OverlayManager(ZoomRange zoomRange) {
        this.zoomRange = zoomRange;
    }

    public void attach(MapView view) {
        this.view = view;
    }

    /**
     * Tiles still queued are no longer wanted.
     */
    public void detach(MapView view) {
        zoomRange.layer.reset();
    }

    /**
     * Redraws the attached view, from any thread.
     */
    public void refresh() {
        if (view != null) {
            view.getTileUpdater().update();
        }
    }

    public void onZoomChanged() {
        refresh();
    }

    public void onAnimationEnd() {
        refresh();
    }

    /**
     * Each visible tile of the drawn zoom level is placed at its grid position; scroll (0, 0) puts
     * the grid centre at the view centre. A tile not loaded yet is left out.
     */
    public void draw(Canvas canvas, MapView view) {
        TileGrid grid = view.getTileProjection();
        int zoom = view.getZoomLevel(false);
        int size = grid.getPixelSize(zoom);
        int tileSize = grid.getTileSize();
        int tiles = size / tileSize;
        Rect area = grid.getBounds();
        area.offset(size / 2, size / 2);
        int left = view.getWidth() / 2 - size / 2;
        int top = view.getHeight() / 2 - size / 2;
        for (int x = Math.max(0, area.left / tileSize); x <= Math.min(tiles - 1, area.right / tileSize); x++) {
            for (int y = Math.max(0, area.top / tileSize); y <= Math.min(tiles - 1, area.bottom / tileSize); y++) {
                Drawable tile = zoomRange.layer.getTile(new MapMarker(x, y, zoom));
                if (tile != null) {
                    tile.setBounds(left + x * tileSize, top + y * tileSize, left + (x + 1) * tileSize, top + (y + 1) * tileSize);
                    tile.draw(canvas);
                }
            }
        }
        for (Overlay overlay : this) {
            overlay.draw(canvas, view);
        }
    }

    public boolean onTouch(MotionEvent event, MapView view) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).onTouch(event, view)) {
                return true;
            }
        }
        return false;
    }

    public boolean onTrackball(MotionEvent event, MapView view) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).onTrackball(event, view)) {
                return true;
            }
        }
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, MapView view) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).onKeyDown(keyCode, event, view)) {
                return true;
            }
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, MapView view) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).onKeyUp(keyCode, event, view)) {
                return true;
            }
        }
        return false;
    }

    public boolean adjustScroll(int x, int y, Point out, MapView view) {
        for (int i = size() - 1; i >= 0; i--) {
            if (get(i).adjustScroll(x, y, out, view)) {
                return true;
            }
        }
        return false;
    }
}
