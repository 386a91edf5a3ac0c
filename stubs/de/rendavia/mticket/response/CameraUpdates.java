/*
 * Each factory sets one kind of request, leaving the other fields null, NaN or zero; applyTo tries
 * a whole camera first, then a box, then target and zoom, keeping the current tilt and bearing.
 */
package de.rendavia.mticket.response;

/**
 * Stand-in for the map engine's camera updates. Each update turns the current camera into the
 * next one when MapController.moveTo or animateTo applies it.
 */
public class CameraUpdates {
    private final CameraState state;
    private final GeoPosition target;
    private final float zoom;
    private final float zoomBy;
    private final GeoBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    private CameraUpdates(CameraState state, GeoPosition target, float zoom, float zoomBy, GeoBounds bounds, int width, int height, int padding) {
        this.state = state;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    public static CameraUpdates toCameraState(CameraState state) {
        return new CameraUpdates(state, null, Float.NaN, 0, null, 0, 0, 0);
    }

    public static CameraUpdates toPosition(GeoPosition target) {
        return new CameraUpdates(null, target, Float.NaN, 0, null, 0, 0, 0);
    }

    public static CameraUpdates toPositionAndZoom(GeoPosition target, float zoom) {
        return new CameraUpdates(null, target, zoom, 0, null, 0, 0, 0);
    }

    public static CameraUpdates zoomIn() {
        return new CameraUpdates(null, null, Float.NaN, 1, null, 0, 0, 0);
    }

    public static CameraUpdates zoomOut() {
        return new CameraUpdates(null, null, Float.NaN, -1, null, 0, 0, 0);
    }

    /**
     * Centres the box and takes the highest zoom at which it fits into width x height pixels less
     * the padding on each side. Tilt and bearing go back to 0.
     */
    public static CameraUpdates toBounds(GeoBounds bounds, int width, int height, int padding) {
        return new CameraUpdates(null, null, Float.NaN, 0, bounds, width, height, padding);
    }

    CameraState applyTo(CameraState current) {
        if (state != null) {
            return state;
        }
        if (bounds != null) {
            double west = MapController.worldX(bounds.southWest.longitude);
            double east = MapController.worldX(bounds.northEast.longitude);
            if (east < west) {
                // the box spans the 180th meridian
                east += 1;
            }
            double north = MapController.worldY(bounds.northEast.latitude);
            double south = MapController.worldY(bounds.southWest.latitude);
            double fit = MapController.MAX_ZOOM;
            double spanX = east - west;
            double spanY = Math.abs(south - north);
            if (spanX > 0) {
                fit = Math.min(fit, log2(Math.max(width - 2 * padding, 1) / (spanX * MapController.TILE_SIZE)));
            }
            if (spanY > 0) {
                fit = Math.min(fit, log2(Math.max(height - 2 * padding, 1) / (spanY * MapController.TILE_SIZE)));
            }
            return new CameraState(MapController.fromWorld((west + east) / 2, (north + south) / 2), (float) fit, 0, 0);
        }
        // zoomIn and zoomOut step one level from the current zoom; MapController.moveTo then
        // clamps the result.
        return new CameraState(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom + zoomBy : zoom,
                current.tilt, current.bearing);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
