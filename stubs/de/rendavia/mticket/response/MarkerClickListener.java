package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's marker click listener. Returning false lets the map show the
 * marker's info window.
 */
public interface MarkerClickListener {
    boolean selectMarker(MapPin marker);
}
