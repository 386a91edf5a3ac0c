package de.rendavia.mticket.response;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.talnolor.tiles.views.MapView;

/**
 * Something drawn on top of the tiles of a MapView. The input methods return true for an event
 * the overlay consumes; by default it consumes none.
 */
public abstract class Overlay {

    public abstract void draw(Canvas canvas, MapView view);

    public boolean onTouch(MotionEvent event, MapView view) {
        return false;
    }

    public boolean onTrackball(MotionEvent event, MapView view) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event, MapView view) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, MapView view) {
        return false;
    }

    /**
     * An overlay that holds the map at a place writes the scroll position into out and returns
     * true.
     */
    public boolean adjustScroll(int x, int y, Point out, MapView view) {
        return false;
    }
}
