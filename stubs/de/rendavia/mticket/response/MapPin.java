package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's marker, as MapController.addMarker returns it. It keeps its
 * options, position, visibility and info window state; nothing is drawn.
 */
public class MapPin {
    private final MapController map;
    final MarkerOptionsBuilder options;
    private GeoPosition position;
    boolean visible;
    private boolean infoWindowShown;

    MapPin(MapController map, MarkerOptionsBuilder options) {
        this.map = map;
        this.options = options;
        this.position = options.position;
        this.visible = options.visible;
    }

    public GeoPosition getPosition() {
        return position;
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
    }

    /**
     * A hidden marker also closes its info window.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    /**
     * Only a visible marker with a title has an info window.
     */
    public void showInfoWindow() {
        infoWindowShown = visible && options.title != null;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
