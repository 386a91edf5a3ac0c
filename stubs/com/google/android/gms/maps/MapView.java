package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import de.rendavia.mticket.response.MapController;
import de.rendavia.mticket.response.MapViewOptions;

/**
 * Stand-in for the map services' map view. No map engine is in this build: the view stays empty
 * and hands out no map controller, so its callers skip their map calls.
 */
public class MapView extends FrameLayout {

    public MapView(Context context, MapViewOptions options) {
        super(context);
    }

    /**
     * Creates the map from the saved state.
     */
    public void a(Bundle savedInstanceState) {
    }

    /**
     * The map controller, or null while no map is ready; with no engine no map gets ready.
     */
    public MapController a() {
        return null;
    }

    /**
     * Resumes the map.
     */
    public void a_2() {
    }

    /**
     * Stops the map.
     */
    public void b() {
    }

    /**
     * Destroys the map.
     */
    public void c() {
    }

    /**
     * Saves the map's state.
     */
    public void b(Bundle outState) {
    }

    /**
     * Recenters the map.
     */
    public void d() {
    }
}
