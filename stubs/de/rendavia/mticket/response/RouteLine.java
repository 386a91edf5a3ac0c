package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's polyline, as MapController.addRouteLine returns it.
 */
public class RouteLine {
    private final MapController map;
    final RouteLineOptions options;

    RouteLine(MapController map, RouteLineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
