/*
 * Collects points in call order and stores style values; every setter returns this for chaining.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map engine's polyline options; it keeps the points and style for
 * MapController.addRouteLine.
 */
public class RouteLineOptions {
    final List<GeoPosition> points = new ArrayList<GeoPosition>();
    float width;
    boolean geodesic;
    int color;
    float zIndex;

    public RouteLineOptions add(GeoPosition point) {
        points.add(point);
        return this;
    }

    public RouteLineOptions width(float width) {
        this.width = width;
        return this;
    }

    public RouteLineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    public RouteLineOptions color(int color) {
        this.color = color;
        return this;
    }

    public RouteLineOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
