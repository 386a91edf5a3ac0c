package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's click listener; the map calls it for a tap that hits no marker.
 */
public interface MapClickListener {
    void onMapClick(GeoPosition point);
}
