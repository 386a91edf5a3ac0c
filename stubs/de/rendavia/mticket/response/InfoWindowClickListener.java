package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's info window click listener; the map calls it for a tap on a
 * marker whose info window is shown.
 */
public interface InfoWindowClickListener {
    void onMarkerClick(MapPin marker);
}
