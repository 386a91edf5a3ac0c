/*
 * Each setter stores its value and returns the builder; unset values keep these defaults.
 */
package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's marker options; it keeps what is set for MapController.addMarker.
 */
public class MarkerOptionsBuilder {
    GeoPosition position;
    String title;
    IconDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean visible = true;

    public MarkerOptionsBuilder position(GeoPosition position) {
        this.position = position;
        return this;
    }

    public MarkerOptionsBuilder title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptionsBuilder icon(IconDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptionsBuilder anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptionsBuilder visible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
