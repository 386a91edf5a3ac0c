package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's ground overlay options: an image placed either across a box or
 * at a point with a width and height in metres.
 */
public class ImageOverlayOptions {
    IconDescriptor image;
    GeoBounds bounds;
    GeoPosition position;
    float width;
    float height;
    float anchorU = 0.5f;
    float anchorV = 0.5f;
    float zIndex;
    float transparency;

    public ImageOverlayOptions image(IconDescriptor image) {
        this.image = image;
        return this;
    }

    public ImageOverlayOptions bounds(GeoBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public ImageOverlayOptions position(GeoPosition position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageOverlayOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public ImageOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public ImageOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }
}
