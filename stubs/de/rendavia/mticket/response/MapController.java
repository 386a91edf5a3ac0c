package de.rendavia.mticket.response;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the map engine's map object, as com.google.android.gms.maps.MapView.getMap() hands it
 * out. Nothing is drawn: it keeps the camera, map type, padding, controls, listeners and every
 * marker, circle, image, line and tile overlay in memory. It projects between its view and the
 * map on the Web Mercator grid of 256-pixel tiles (bearing and tilt aside), tells the camera
 * listener after each camera update, and routes taps on its view to the marker, info window and
 * map click listeners.
 */
public class MapController {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    static final int TILE_SIZE = 256;

    private final View view;
    private CameraState camera;
    private int mapType = 1;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private final Controls controls = new Controls();
    /**
     * Markers, circles, images, lines and tile overlays in the order they were added.
     */
    final List<Object> objects = new CopyOnWriteArrayList<Object>();
    private CameraChangeListener cameraChangeListener;
    private InfoWindowClickListener infoWindowClickListener;
    private MapClickListener mapClickListener;
    private MarkerClickListener markerClickListener;

    /**
     * The camera starts where saveState left it in the saved state, else on the whole world at the
     * lowest zoom.
     */
    public MapController(View view, Bundle savedState) {
        this.view = view;
        if (savedState == null || !savedState.containsKey("map_camera_zoom")) {
            this.camera = new CameraState(new GeoPosition(0, 0), MIN_ZOOM, 0, 0);
        } else {
            this.camera = new CameraState(new GeoPosition(savedState.getDouble("map_camera_latitude"), savedState.getDouble("map_camera_longitude")),
                    savedState.getFloat("map_camera_zoom"), savedState.getFloat("map_camera_tilt"), savedState.getFloat("map_camera_bearing"));
        }
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Controls getControls() {
        return controls;
    }

    public void setCameraChangeListener(CameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setInfoWindowClickListener(InfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setMapClickListener(MapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setMarkerClickListener(MarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public MapPin addMarker(MarkerOptionsBuilder options) {
        MapPin marker = new MapPin(this, options);
        objects.add(marker);
        return marker;
    }

    public RangeCircle addRangeCircle(RangeCircleOptions options) {
        RangeCircle circle = new RangeCircle(this, options);
        objects.add(circle);
        return circle;
    }

    public ImageOverlay addImageOverlay(ImageOverlayOptions options) {
        ImageOverlay overlay = new ImageOverlay(this, options);
        objects.add(overlay);
        return overlay;
    }

    public RouteLine addRouteLine(RouteLineOptions options) {
        RouteLine line = new RouteLine(this, options);
        objects.add(line);
        return line;
    }

    public LayerOverlay addOverlay(MapOverlayOptions options) {
        LayerOverlay overlay = new LayerOverlay(this, options);
        objects.add(overlay);
        return overlay;
    }

    void remove(Object object) {
        objects.remove(object);
    }

    public CameraState getCameraState() {
        return camera;
    }

    /**
     * The zoom is kept within MIN_ZOOM and MAX_ZOOM, then the camera listener is told.
     */
    public void moveTo(CameraUpdates update) {
        CameraState next = update.applyTo(camera);
        camera = new CameraState(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)), next.tilt, next.bearing);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraMoved(camera);
        }
    }

    /**
     * Nothing is drawn, so the animation ends at once.
     */
    public void animateTo(CameraUpdates update) {
        moveTo(update);
    }

    /**
     * The camera target sits at the centre of the view less the padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    /**
     * The visible area is the whole view, from its bottom-left to its top-right corner.
     */
    public Viewport getViewport() {
        return new Viewport(new GeoBounds(toPosition(0, view.getHeight()), toPosition(view.getWidth(), 0)));
    }

    /**
     * A tap within 24 dp of a visible marker goes to that marker, the last added first: to the
     * info window listener when its window is shown, else to the marker listener; when that one
     * does not take the click, the camera centres the marker and shows its window. Any other tap
     * closes the shown windows and goes to the map click listener.
     */
    public void onTap(float x, float y) {
        float radius = 24 * view.getResources().getDisplayMetrics().density;
        MapPin hit = null;
        for (Object object : objects) {
            if (object instanceof MapPin && ((MapPin) object).visible && ((MapPin) object).getPosition() != null) {
                float[] point = toScreen(((MapPin) object).getPosition());
                if (Math.abs(point[0] - x) <= radius && Math.abs(point[1] - y) <= radius) {
                    hit = (MapPin) object;
                }
            }
        }
        if (hit != null) {
            if (hit.isInfoWindowShown()) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onMarkerClick(hit);
                }
            } else if (markerClickListener == null || !markerClickListener.selectMarker(hit)) {
                animateTo(CameraUpdates.toPosition(hit.getPosition()));
                hit.showInfoWindow();
            }
        } else {
            for (Object object : objects) {
                if (object instanceof MapPin) {
                    ((MapPin) object).hideInfoWindow();
                }
            }
            if (mapClickListener != null) {
                mapClickListener.onMapClick(toPosition(x, y));
            }
        }
    }

    public void saveState(Bundle outState) {
        outState.putDouble("map_camera_latitude", camera.target.latitude);
        outState.putDouble("map_camera_longitude", camera.target.longitude);
        outState.putFloat("map_camera_zoom", camera.zoom);
        outState.putFloat("map_camera_tilt", camera.tilt);
        outState.putFloat("map_camera_bearing", camera.bearing);
    }

    /**
     * Web Mercator x of a longitude, from 0 at 180 degrees west to 1 at 180 degrees east.
     */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /**
     * Web Mercator y of a latitude, from 0 in the north to 1 in the south.
     */
    static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static GeoPosition fromWorld(double x, double y) {
        double longitude = ((x * 360) % 360 + 360) % 360 - 180;
        return new GeoPosition(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), longitude);
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, camera.zoom);
    }

    private GeoPosition toPosition(float x, float y) {
        double centerX = (paddingLeft + view.getWidth() - paddingRight) / 2.0;
        double centerY = (paddingTop + view.getHeight() - paddingBottom) / 2.0;
        return fromWorld(worldX(camera.target.longitude) + (x - centerX) / worldSize(),
                Math.max(0, Math.min(1, worldY(camera.target.latitude) + (y - centerY) / worldSize())));
    }

    private float[] toScreen(GeoPosition position) {
        double centerX = (paddingLeft + view.getWidth() - paddingRight) / 2.0;
        double centerY = (paddingTop + view.getHeight() - paddingBottom) / 2.0;
        double dx = worldX(position.longitude) - worldX(camera.target.longitude);
        // the shorter way round the world
        dx -= Math.round(dx);
        return new float[]{(float) (centerX + dx * worldSize()),
                (float) (centerY + (worldY(position.latitude) - worldY(camera.target.latitude)) * worldSize())};
    }

    /**
     * Stand-in for the map's built-in controls; the stand-in map shows none, it keeps the flags.
     */
    public static class Controls {
        boolean zoomControlsEnabled = true;
        boolean compassEnabled = true;
        boolean rotateGesturesEnabled = true;
        boolean myLocationButtonEnabled = true;

        public void setZoomControlsEnabled(boolean enabled) {
            this.zoomControlsEnabled = enabled;
        }

        public void setCompassEnabled(boolean enabled) {
            this.compassEnabled = enabled;
        }

        public void setRotateGesturesEnabled(boolean enabled) {
            this.rotateGesturesEnabled = enabled;
        }

        public void setMyLocationButtonEnabled(boolean enabled) {
            this.myLocationButtonEnabled = enabled;
        }
    }

    /**
     * Stand-in for the map's projection; it gives the visible area.
     */
    public static class Viewport {
        private final VisibleArea visibleArea;

        Viewport(GeoBounds bounds) {
            this.visibleArea = new VisibleArea(bounds);
        }

        public VisibleArea getVisibleArea() {
            return visibleArea;
        }
    }

    /**
     * Stand-in for the map's visible region.
     */
    public static class VisibleArea {
        public final GeoBounds bounds;

        VisibleArea(GeoBounds bounds) {
            this.bounds = bounds;
        }
    }
}
