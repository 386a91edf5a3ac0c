package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import de.rendavia.mticket.response.MapController;
import de.rendavia.mticket.response.MapViewOptions;

/**
 * Stand-in for the map services' map view. No map engine is in this build: the view draws no
 * map, but from onCreate(Bundle) on it hands out a MapController that keeps the map in memory, and it
 * passes taps on itself to that controller.
 */
public class MapView extends FrameLayout {
    private MapController map;
    private float downX;
    private float downY;

    public MapView(Context context, MapViewOptions options) {
        super(context);
    }

    /**
     * Creates the map, with the camera that onSaveInstanceState(Bundle) kept in the saved state, if any.
     */
    public void onCreate(Bundle savedInstanceState) {
        map = new MapController(this, savedInstanceState);
    }

    /**
     * The map controller, or null before onCreate(Bundle) and after onDestroy().
     */
    public MapController getMap() {
        return map;
    }

    /**
     * Resumes the map; an in-memory map has nothing to restart.
     */
    public void onResume() {
    }

    /**
     * Pauses the map; an in-memory map has nothing to stop.
     */
    public void onPause() {
    }

    /**
     * Destroys the map.
     */
    public void onDestroy() {
        map = null;
    }

    /**
     * Saves the map's camera.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            map.saveState(outState);
        }
    }

    /**
     * Frees memory; an in-memory map keeps nothing it could drop.
     */
    public void d() {
    }

    /**
     * A touch that ends within the touch slop of where it began is a tap on the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                map.onTap(event.getX(), event.getY());
            }
        }
        return true;
    }
}
