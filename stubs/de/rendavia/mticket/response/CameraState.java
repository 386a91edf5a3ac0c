package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's camera position: target, zoom, tilt and bearing.
 */
public class CameraState {
    public final GeoPosition target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraState(GeoPosition target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
