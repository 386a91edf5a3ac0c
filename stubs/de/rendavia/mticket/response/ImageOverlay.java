package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's ground overlay, as MapController.addImageOverlay returns it.
 */
public class ImageOverlay {
    private final MapController map;
    final ImageOverlayOptions options;
    GeoPosition position;

    ImageOverlay(MapController map, ImageOverlayOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.position;
    }

    public void setPosition(GeoPosition position) {
        this.position = position;
    }

    public void remove() {
        map.remove(this);
    }
}
