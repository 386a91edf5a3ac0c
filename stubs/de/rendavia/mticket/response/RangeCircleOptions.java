/*
 * Each setter stores its value and returns this, so settings can be chained.
 */
package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's circle options; it keeps what is set for
 * MapController.addRangeCircle.
 */
public class RangeCircleOptions {
    GeoPosition center;
    double radius;
    int strokeColor;
    float strokeWidth;
    float zIndex;

    public RangeCircleOptions center(GeoPosition center) {
        this.center = center;
        return this;
    }

    public RangeCircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public RangeCircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public RangeCircleOptions strokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public RangeCircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
