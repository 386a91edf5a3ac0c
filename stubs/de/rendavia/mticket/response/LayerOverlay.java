package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's tile overlay, as MapController.addOverlay returns it.
 */
public class LayerOverlay {
    private final MapController map;
    final MapOverlayOptions options;

    LayerOverlay(MapController map, MapOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
