package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's map view options.
 */
public class MapViewOptions {
    boolean zOrderOnTop;

    public void setZOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
    }
}
