package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's camera listener; the map calls it after each camera move.
 */
public interface CameraChangeListener {
    void onCameraMoved(CameraState position);
}
