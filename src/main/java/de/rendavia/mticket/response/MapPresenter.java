/*
 * Drives one map view: restoreState creates the view and registers this object as the map's
 * camera, marker, info-window and map click listener, and most map methods fetch the map from that
 * view on each call and do nothing when none is returned. Markers for location items are kept in
 * two tables mapping each way, so clicks resolve to items and items back to markers. selectMarker
 * highlights by hiding a marker behind a replacement, and invalidateMap undoes it.
 * setOverlayVisible starts position tracking, whose callback draws through drawCurrentPosition and
 * clearOverlays. Coordinates arrive as integer microdegrees and are divided by 1e6 for the map.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapView;

import de.talnolor.android.qixxit.R;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of {@link MapDisplay} using Google Maps and thus relying on Google Play Services.
 */
public class MapPresenter implements MapDisplay, CameraChangeListener, InfoWindowClickListener, MapClickListener, MarkerClickListener {

    /**
     * Reference to the view instance.
     */
    MapView mapView;

    /**
     * Marker used to highlight the selection.
     */
    private MapPin selectionMarker;

    /**
     * Original marker that is hidden while the selection marker is shown.
     */
    private MapPin highlightedMarker;

    /**
     * Marker that was clicked but not rendered.
     */
    private MapPin selectedMarker;

    /**
     * Bitmaps for POI icons.
     */
    private Bitmap hstIcon, fernbusIcon, poiIcon, airportIcon, carsharingIcon, publicViewingIcon;
    private Bitmap callABikeIcon, parkingIcon, taxiIcon, carRentalIcon, carsharingMultipleIcon;

    /**
     * Marker-to-item table, filled together with locationMarkers by addPoiMarker and emptied
     * together by MarkerRemovalTask and stop. onMarkerClick, selectMarker and getSelectedPoi
     * resolve markers through it, so a marker not in it, such as the position marker, resolves to
     * null.
     */
    Hashtable<MapPin, LocationItem> markerLocations = new Hashtable<MapPin, LocationItem>();

    /**
     * Reverse table that addPoi and setPoiSelected use to find the marker drawn for an item.
     */
    Hashtable<LocationItem, MapPin> locationMarkers = new Hashtable<LocationItem, MapPin>();

    /**
     * Route lines added by addListener; stop removes them from the map and clears the list.
     */
    private Vector<RouteLine> polylines = new Vector<RouteLine>();

    /**
     * Image overlays from addPoiPair, removed and cleared in stop.
     */
    private Vector<ImageOverlay> groundOverlays = new Vector<ImageOverlay>();

    /**
     * One overlay per traffic layer; stop removes each from the map before clearing the table.
     */
    Hashtable<TrafficLayer, LayerOverlay> itemOverlays = new Hashtable<TrafficLayer, LayerOverlay>();

    /**
     * Whether position tracking has been started.
     */
    private boolean positionTrackingActive = false;

    /**
     * Callback for selection changes (trigger list selection and bottom popup).
     */
    private MapMarkerRenderer selectionListener;

    /**
     * Host instance.
     */
    TalnolorContext host;

    /**
     * Mode.
     */
    private int mapMode;


    /**
     * Creates a new instance.
     *
     * @param host    host module
     * @param mapMode mode
     */
    public MapPresenter(TalnolorContext host, int mapMode) {
        // Icons are loaded here, before any marker can be selected, because getIconFor only
        // returns the stored fields.
        this.host = host;
        this.mapMode = mapMode;
        loadIcons();
    }

    @Override
    public View getMapView() {
        return mapView;
    }

    @Override
    public void resume() {
        mapView.onResume();
        // Applies only once setOverlayVisible has run. Tracking is requested again with the flags
        // it stored and a fixed interval of 300000, and that call sets positionTrackingActive
        // again.
        if (positionTrackingActive) {
            setOverlayVisible(centerOnLocation, showRings, 300000);
        }
    }

    @Override
    public void stop() {
        // Pauses the view, then removes every map object this presenter added and empties each
        // collection. Later lookups such as onMarkerClick or addPoi then find nothing, and the
        // next addPoiMarker starts from empty tables.
        mapView.onPause();
        clearOverlays();
        for (MapPin key : markerLocations.keySet()) {
            key.remove();
        }
        markerLocations.clear();
        locationMarkers.clear();
        for (RouteLine polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
        for (ImageOverlay overlay : groundOverlays) {
            overlay.remove();
        }
        groundOverlays.clear();
        for (TrafficLayer key : itemOverlays.keySet()) {
            itemOverlays.get(key).remove();
        }
        itemOverlays.clear();
    }

    @Override
    public void destroy() {
        mapView.onDestroy();
    }

    @Override
    public void saveState(Bundle savedInstanceState) {
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void recenter() {
        mapView.d();
    }

    /**
     * This is the only place mapView is created. Methods that call mapView.getMap() without a null
     * check need it to have run first.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        MapViewOptions options = new MapViewOptions();
        options.setZOrderOnTop(false);

        // The view is built with the host context, and onCreate must receive the saved state
        // before getMap is asked for the map.
        mapView = new MapView(host.getContext(), options);
        mapView.onCreate(savedInstanceState);

        MapController gmap = mapView.getMap();

        // When no map is returned, the type, controls and listeners stay unset, and the click and
        // camera callbacks of this class never fire.
        if (gmap != null) {
            // set the map type, hide the built-in controls and register the listeners

            gmap.setMapType(1);
            gmap.getControls().setZoomControlsEnabled(false);
            gmap.getControls().setCompassEnabled(false);
            gmap.getControls().setRotateGesturesEnabled(false);
            gmap.getControls().setMyLocationButtonEnabled(false);
            gmap.setInfoWindowClickListener((InfoWindowClickListener)this);
            gmap.setCameraChangeListener((CameraChangeListener)this);
            gmap.setMarkerClickListener((MarkerClickListener)this);
            gmap.setMapClickListener((MapClickListener)this);
        }
    }

    @Override
    public void addPoiMarker(LocationItem poi, Bitmap icon, boolean hasPerson, boolean bAnchor, boolean noText) {
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            // Items keep latitude in posY and longitude in posX; for example, posY 52520000
            // becomes 52.52 degrees latitude.
            GeoPosition point = new GeoPosition(poi.getPosY() / 1e6, poi.getPosX() / 1e6);

            // Vertical anchor: 0.5 centers the icon on the point when bAnchor is set, or when an
            // icon is given and noText is false. Otherwise it is 1, which puts the icon's bottom
            // edge on the point; an icon with noText true gets 1, for example. Horizontally the
            // icon is always centered.
            float y = 1f;
            if (bAnchor) {
                y = 0.5f;
            } else if (icon == null) {
                y = 1f;
            } else if (noText == false) {
                y = 0.5f;
            }

            MapPin marker = gmap.addMarker(new MarkerOptionsBuilder().position(point).title(poi.getName())
                    .icon((icon != null) ? IconFactory.fromBitmap(icon) : null)
                    .anchor(0.5f, y).visible(true));

            // Both tables are written together. When the map is missing, the item is not recorded,
            // so addPoi and setPoiSelected later find no marker for it.
            markerLocations.put(marker, poi);
            locationMarkers.put(poi, marker);
        }

    }

    @Override
    public void addPoiPair(LocationItem poi1, LocationItem poi2, Bitmap overlay, float res) {
        MapController gmap = mapView.getMap();

        if (gmap != null) {
            // The two items give opposite corners of the box the bitmap is stretched over. res is
            // used as the overlay transparency, and zIndex 0 keeps the overlay below the route
            // lines and rings drawn at 100.
            GeoPosition point1 = new GeoPosition(poi1.getPosY() / 1e6, poi1.getPosX() / 1e6);
            GeoPosition point2 = new GeoPosition(poi2.getPosY() / 1e6, poi2.getPosX() / 1e6);
            IconDescriptor descriptor = IconFactory.fromBitmap(overlay);
            GeoBounds bounds = new GeoBounds(point1, point2);
            groundOverlays.add(gmap.addImageOverlay(new ImageOverlayOptions().image(descriptor).bounds(bounds).zIndex(0).transparency(res)));
        }
    }

    @Override
    public void scrollBy(int dx, int dy) {
        MapController gmap = mapView.getMap();

        if (gmap != null) {
            // The arguments are taken as an absolute point, dx as latitude and dy as longitude in
            // microdegrees. The camera animates to that point rather than moving by an offset.
            gmap.animateTo(CameraUpdates.toPosition(new GeoPosition(dx / 1e6, dy / 1e6)));
        }
    }

    @Override
    public void zoomTo(int centerLatitude, int centerLongitude, float zoom) {
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            gmap.animateTo(CameraUpdates.toPositionAndZoom(new GeoPosition(centerLatitude / 1e6, centerLongitude / 1e6), zoom));
        }
    }

    @Override
    public void addListener(RouteSectionBuilder phases) {
        // flags holds the color of the segment being built. Points with flags 0 continue that
        // segment, and a point with a different non-zero flag ends it.
        int flags = 0;
        MapController gmap = mapView.getMap();
        if (gmap != null) {

            // Density turns the line width of 5 into pixels; at density 3.0 the width is 15, for
            // example.
            float res = host.getApp().getResources().getDisplayMetrics().density;
            PoiTemplate[] coords = phases.getSections();

            RouteLineOptions line = null;
            for (int i = 0; i < coords.length; i++) {
                // A new segment starts at the first point or at a color change. Trace for flags
                // red, 0, green, green: point 0 opens a red line and point 1 extends it. Point 2
                // closes the red line and also opens the green one, so both lines share point 2
                // and leave no gap. Point 3 extends the green line.
                if (i == 0 || (coords[i].flags != 0 && coords[i].flags != flags)) {
                    // Polyline end
                    if (line != null) {
                        line.add(new GeoPosition(coords[i].getX() / 1e6, coords[i].getY() / 1e6));
                    }

                    // At i 0 line is still null, so nothing is drawn. After that, the finished
                    // segment is drawn before line is replaced.
                    if (i > 0) {
                        polylines.add(gmap.addRouteLine(line));
                    }

                    // Polyline start
                    line = new RouteLineOptions().width(5 * res).geodesic(true).color(coords[i].flags | 0xff000000)
                            .zIndex(100);
                    // The color ORs in 0xff000000, forcing full opacity on the RGB value in flags.
                    // A first point with flags 0 yields an opaque black segment and leaves flags
                    // at 0, so the next non-zero flag opens a new segment.
                    if (coords[i].flags != 0) {
                        flags = coords[i].flags;
                    }
                }
                // Template points use getX as latitude and getY as longitude, the reverse of
                // LocationItem's posX and posY.
                line.add(new GeoPosition(coords[i].getX() / 1e6, coords[i].getY() / 1e6));
            }

            // The last segment is drawn after the loop. For an empty section array, line stays
            // null and nothing is drawn.
            if (line != null) {
                polylines.add(gmap.addRouteLine(line));
            }
        }
    }

    @Override
    public void showPopup(int latStart, int lonStart, int latEnd, int lonEnd, View localView, int publicTrChange) {

        MapController gmap = mapView.getMap();

        if (gmap != null) {
            // A width of zero means the view has not been laid out yet, so LayoutRetryListener
            // replays this call after the next layout pass. When the map itself is missing,
            // nothing is retried.
            if (mapView.getWidth() <= 0) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutRetryListener(this, latStart, lonStart, latEnd, lonEnd, localView, publicTrChange));
            } else {
                // if a local view is presented, bottom spacing is its height
                // otherwise, bottom spacing is the given vertical offset
                int bottomSpacing = (localView != null) ? localView.getHeight() : publicTrChange;

                int dpBottom = host.getContext().getResources().getDimensionPixelSize(R.dimen.haf_prod_height);

                GeoPosition sw = new GeoPosition(latStart / 1e6, lonStart / 1e6);
                GeoPosition ne = new GeoPosition(latEnd / 1e6, lonEnd / 1e6);
                GeoBounds box = new GeoBounds(sw, ne);
                // latStart and lonStart form the southwest corner, latEnd and lonEnd the
                // northeast. The box is fitted with the view width reduced by the spacing and the
                // height reduced by one and a half times it, using integer division. With width
                // 1080, height 1920 and spacing 201, the values are 879 and 1619, since 3*201/2 is
                // 301. The haf_prod_height pixel size is passed last, and moveTo jumps without
                // animation.
                gmap.moveTo(CameraUpdates.toBounds(box, mapView.getWidth() - bottomSpacing, mapView.getHeight() - 3 * bottomSpacing / 2, dpBottom));
            }
        }
    }

    @Override
    public Bundle getState() {
        // A new bundle is returned on every call. Without a map it stays empty, and loadState
        // given that bundle leaves the camera where it is.
        Bundle state = new Bundle();
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            CameraState pos = gmap.getCameraState();
            state.putDouble("hafascameraposlatitude", pos.target.latitude);
            state.putDouble("hafascameraposlongitude", pos.target.longitude);
            state.putFloat("hafascameraposzoom", pos.zoom);
            state.putFloat("hafascameraposbearing", pos.bearing);
            state.putFloat("hafascamerapostilt", pos.tilt);
            state.putInt("hafascameraposmaptype", gmap.getMapType());
        }
        return state;
    }

    @Override
    public void loadState(Bundle state) {
        if (state != null) {
            MapController gmap = mapView.getMap();
            if (gmap != null) {
                CameraState pos = gmap.getCameraState();
                // Each missing key falls back to the current camera value, so a bundle holding
                // only some keys changes only those values.
                double lat = state.getDouble("hafascameraposlatitude", pos.target.latitude);
                double lon = state.getDouble("hafascameraposlongitude", pos.target.longitude);
                float zoom = state.getFloat("hafascameraposzoom", pos.zoom);
                float bearing = state.getFloat("hafascameraposbearing", pos.bearing);
                float tilt = state.getFloat("hafascamerapostilt", pos.tilt);
                int mapType = state.getInt("hafascameraposmaptype", gmap.getMapType());
                // CameraState receives tilt before bearing, the reverse of the order in which they
                // are read above.
                gmap.moveTo(CameraUpdates.toCameraState(new CameraState(new GeoPosition(lat, lon), zoom, tilt, bearing)));
                gmap.setMapType(mapType);
            }
        }
    }

    @Override
    public void setMarkerRenderer(MapMarkerRenderer renderer) {
        this.selectionListener = renderer;
    }

    @Override
    public void onMarkerClick(MapPin marker) {
        // Only markers recorded in markerLocations are reported, with true as the second argument.
        // The position marker and the selection marker are not in the table and produce no call.
        if (selectionListener != null) {
            LocationItem pin = markerLocations.get(marker);
            if (pin != null) {
                selectionListener.onPoiSelected(pin, true);
            }
        }
    }

    @Override
    public AbstractDialogHolder createOverlay(TalnolorContext host, final BaseScreenFragment mapComponent) {
        // Any Throwable from the setup, errors included, yields an error dialog. Null means the
        // map library initialized, and getLabel relies on that null.
        try {
            MapsSetup.initialize(host.getContext());
        } catch (Throwable e) {
            return new GooglePlayErrorDialog(this, mapComponent);
        }

        return null;
    }

    @Override
    public boolean isMapReady() {
        return false;
    }

    @Override
    public void setZoom(int zoomLevel) {
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            // The argument picks a map type, not a camera zoom: 0 selects type 1, 1 selects type
            // 4, and any other value leaves the type unchanged.
            if (zoomLevel == 0) {
                gmap.setMapType(1);
            } else if (zoomLevel == 1) {
                gmap.setMapType(4);
            }
        }
    }

    @Override
    public void onCameraMoved(CameraState pos) {
        // Each camera change is forwarded as zoom, bearing and tilt; before a renderer is set,
        // nothing happens.
        if (selectionListener != null) {
            selectionListener.onZoom(pos.zoom, pos.bearing, pos.tilt);
        }
    }

    @Override
    public float getZoom() {
        // A result of 0 also means that restoreState has not created the view yet or that no map
        // is available.
        float zoom = 0;

        if (mapView != null) {
            MapController gmap = mapView.getMap();
            if (gmap != null) {
                zoom = gmap.getCameraState().zoom;
            }
        }

        return zoom;
    }

    @Override
    public void setOverlayVisible(boolean centerOnLocation, boolean showRings, long interval) {

        // The flags are stored before tracking is requested. The callback reads showRings from
        // this object on every update, copies centerOnLocation when it is constructed, and resume
        // reuses both. The interval is passed through, while the other two tracker arguments are
        // fixed.
        this.centerOnLocation = centerOnLocation;
        this.showRings = showRings;
        LocationTracker tracker = LocationTracker.getInstance(host);
        tracker.requestLocation(10000, Integer.MAX_VALUE, interval, new CameraAnimationCallback(this, centerOnLocation));

        // resume and selectMarker check this flag.
        positionTrackingActive = true;
    }

    /**
     * Marker for current position.
     */
    MapPin currentPositionMarker;

    /**
     * Circles denoting 100m, 200m and 300m range.
     */
    private RangeCircle circle100m, circle200m, circle300m;

    /**
     * Distance labels for 100m, 200m and 300m range.
     */
    private ImageOverlay label100m, label200m, label300m;

    /**
     * Position tracking options.
     */
    private volatile boolean centerOnLocation;
    /**
     * Package-private so CameraAnimationCallback can read it on each position update. Volatile, so
     * the value written by setOverlayVisible is visible to whichever thread delivers tracker
     * callbacks.
     */
    volatile boolean showRings;

    /**
     * Removes the position marker and the three ring circles and labels, nulling each field. The
     * next drawCurrentPosition then recreates them, a second clearOverlays does nothing, and
     * CameraAnimationCallback.onStop reads the null marker as a sign that nothing was drawn.
     */
    final void clearOverlays() {
        if (currentPositionMarker != null) {
            currentPositionMarker.remove();
            currentPositionMarker = null;
        }
        if (circle100m != null) {
            circle100m.remove();
            circle100m = null;
        }
        if (label100m != null) {
            label100m.remove();
            label100m = null;
        }
        if (circle200m != null) {
            circle200m.remove();
            circle200m = null;
        }
        if (label200m != null) {
            label200m.remove();
            label200m = null;
        }
        if (circle300m != null) {
            circle300m.remove();
            circle300m = null;
        }
        if (label300m != null) {
            label300m.remove();
            label300m = null;
        }
    }

    /**
     * Draws the position location marker.
     *
     * @param geoLat    latitude in microdegrees
     * @param geoLng    longitude in microdegrees
     * @param boolRings whether to draw the 100m, 200m and 300m ranges
     * @param center    whether to move the camera to the area around the position
     */
    void drawCurrentPosition(int geoLat, int geoLng, boolean boolRings, boolean center) {
        MapController gmap = mapView.getMap();
        if (gmap == null) {
            return;
        }

        // An existing marker is only moved, so its icon is built once per marker. After
        // clearOverlays, the next call builds a new icon and picks up a changed avatar.
        if (currentPositionMarker != null) {
            currentPositionMarker.setPosition(new GeoPosition(geoLat / 1e6, geoLng / 1e6));
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Drawing onto the icon with a Canvas needs a mutable bitmap, so with an avatar on SDK
            // 11 and later the decoder is asked for one directly.
            if (TalnolorUtils.getSdkVersion() >= 11 && CloudAccount.getCurrentProfile().hasAvatar()) {
                opts.inMutable = true;
            }

            Bitmap icon = BitmapFactory.decodeResource(host.getContext().getResources(), R.drawable.haf_map_currpos_active, opts);

            if (CloudAccount.getCurrentProfile().hasAvatar()) {

                // below SDK 11 the decoded bitmap is not mutable, so make a mutable copy
                if (icon != null && TalnolorUtils.getSdkVersion() < 11) {
                    icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                }

                // The halo mask's size defines the drawing rectangle, so the cropped avatar goes
                // into the icon's top-left corner at the mask's dimensions. The mask and the
                // cropped bitmap are recycled once drawn.
                Canvas canvas = new Canvas(icon);

                Bitmap haloMask = BitmapFactory.decodeResource(host.getContext().getResources(), R.drawable.haf_map_currpos_active_mask);
                Rect area = new Rect(0, 0, haloMask.getWidth(), haloMask.getHeight());
                Bitmap halo = TalnolorUtils.cropCircleOverlay(area, CloudAccount.getCurrentProfile().getAvatar(true), haloMask);
                canvas.drawBitmap(halo, area, area, null);

                haloMask.recycle();
                halo.recycle();
            }

            currentPositionMarker = gmap.addMarker(new MarkerOptionsBuilder()
                    .position(new GeoPosition(geoLat / 1e6, geoLng / 1e6))
                    .anchor(0.37f, 0.5f)
                    .icon(IconFactory.fromBitmap(icon)));

            // Recycled only after addMarker has been given the descriptor built from this bitmap.
            icon.recycle();
        }

        // longitude span around the position, in microdegrees
        int longDelta = (int) (108000.0 / (Math.PI * 2 * Math.cos(geoLat / 1e6 * Math.PI / 180) * 6371000) * 1e6);

        // The camera box reaches 2685 microdegrees north and south of the position and longDelta
        // east and west. It is refitted on every call with center true, so the camera follows each
        // new fix.
        if (center) {
            showPopup(geoLat - 2685, geoLng - longDelta, geoLat + 2685, geoLng + longDelta, null, 0);
        }

        // Rings and labels are created once and afterwards only moved. When boolRings is false,
        // existing ones stay where they were until clearOverlays removes them.
        if (boolRings) {
            // Draw 100m range
            if (circle100m != null) {
                circle100m.setCenter(new GeoPosition(geoLat / 1e6, geoLng / 1e6));
            } else {
                RangeCircleOptions options = new RangeCircleOptions()
                        .center(new GeoPosition(geoLat / 1e6, geoLng / 1e6))
                        .radius(100)
                        .strokeColor(host.getApp().getResources().getColor(R.color.haf_map_100m))
                        .strokeWidth(2)
                        .zIndex(100);
                circle100m = gmap.addRangeCircle(options);
            }

            // Set 100m range label
            if (label100m != null) {
                // Labels sit south of the center by 895, 1790 and 2685 microdegrees, the same
                // 1:2:3 ratio as the radii, and are anchored at their top center.
                label100m.setPosition(new GeoPosition((geoLat - 895) / 1e6, geoLng / 1e6));
            } else {
                IconDescriptor label = IconFactory.fromResource(R.drawable.haf_100m);
                ImageOverlayOptions options = new ImageOverlayOptions()
                        .position(new GeoPosition((geoLat - 895) / 1e6, geoLng / 1e6), 45.0f, 18)
                        .anchor(0.5f, 0)
                        .zIndex(100)
                        .image(label);
                label100m = gmap.addImageOverlay(options);
            }

            // Draw 200m range
            if (circle200m != null) {
                circle200m.setCenter(new GeoPosition(geoLat / 1e6, geoLng / 1e6));
            } else {
                RangeCircleOptions options = new RangeCircleOptions()
                        .center(new GeoPosition(geoLat / 1e6, geoLng / 1e6))
                        .radius(200)
                        .strokeColor(host.getApp().getResources().getColor(R.color.haf_map_200m))
                        .strokeWidth(2)
                        .zIndex(100);
                circle200m = gmap.addRangeCircle(options);
            }

            // Set 200m range label
            if (label200m != null) {
                label200m.setPosition(new GeoPosition((geoLat - 1790) / 1e6, geoLng / 1e6));
            } else {
                IconDescriptor label = IconFactory.fromResource(R.drawable.haf_200m);
                ImageOverlayOptions options = new ImageOverlayOptions()
                        .position(new GeoPosition((geoLat - 1790) / 1e6, geoLng / 1e6), 45.0f, 18)
                        .anchor(0.5f, 0)
                        .zIndex(100)
                        .image(label);
                label200m = gmap.addImageOverlay(options);
            }

            // Draw 300m range
            if (circle300m != null) {
                circle300m.setCenter(new GeoPosition(geoLat / 1e6, geoLng / 1e6));
            } else {
                RangeCircleOptions options = new RangeCircleOptions()
                        .center(new GeoPosition(geoLat / 1e6, geoLng / 1e6))
                        .radius(300)
                        .strokeColor(host.getApp().getResources().getColor(R.color.haf_map_300m))
                        .strokeWidth(2)
                        .zIndex(100);
                circle300m = gmap.addRangeCircle(options);
            }

            // Set 300m range label
            if (label300m != null) {
                label300m.setPosition(new GeoPosition((geoLat - 2685) / 1e6, geoLng / 1e6));
            } else {
                IconDescriptor label = IconFactory.fromResource(R.drawable.haf_300m);
                ImageOverlayOptions options = new ImageOverlayOptions()
                        .position(new GeoPosition((geoLat - 2685) / 1e6, geoLng / 1e6), 45.0f, 18)
                        .anchor(0.5f, 0)
                        .zIndex(100)
                        .image(label);
                label300m = gmap.addImageOverlay(options);
            }
        }
    }

    @Override
    public void resetView() {
        // Despite the names, resetView only animates a zoom-out step and reload a zoom-in step.
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            gmap.animateTo(CameraUpdates.zoomOut());
        }
    }

    @Override
    public void reload() {
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            gmap.animateTo(CameraUpdates.zoomIn());
        }
    }

    @Override
    public PoiTemplate getSelectedTemplate() {
        PoiTemplate target = null;
        MapController gmap = mapView.getMap();

        if (gmap != null) {
            CameraState position = gmap.getCameraState();
            // The camera center is converted back to microdegrees by multiplying by 1e6 and
            // truncating toward zero; 52.5200009 gives 52520000, for example. Without a map the
            // result is null.
            target = new PoiTemplate((int) (position.target.latitude * 1e6), (int) (position.target.longitude * 1e6), 0, null, null);
        }

        return target;
    }

    @Override
    public void addPoi(LocationItem pin) {
        // Despite the name, this removes the item's marker. The lookup happens on the calling
        // thread, while the removal is posted to the UI thread through MarkerRemovalTask; items
        // without a marker are ignored.
        MapPin marker = locationMarkers.get(pin);
        if (marker != null) {
            host.getApp().runOnUiThread(new MarkerRemovalTask(this, marker, pin));
        }
    }

    @Override
    public PoiTemplate[] getTemplates() {
        PoiTemplate[] templates = null;
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            GeoBounds bounds = gmap.getViewport().getVisibleArea().bounds;
            // Northeast corner first, then southwest; null when no map is available.
            templates = new PoiTemplate[]{
                    new PoiTemplate((int) (bounds.northEast.latitude * 1e6), (int) (bounds.northEast.longitude * 1e6), 0, null, null),
                    new PoiTemplate((int) (bounds.southWest.latitude * 1e6), (int) (bounds.southWest.longitude * 1e6), 0, null, null)
            };
        }
        return templates;
    }

    @Override
    public boolean isPoiInView(LocationItem pin) {
        MapController gmap = mapView.getMap();
        // Uses posY as latitude, like addPoiMarker, and returns false when no map is available.
        return (gmap == null) ? false : gmap.getViewport().getVisibleArea().bounds.contains(new GeoPosition(pin.getPosY() / 1e6, pin.getPosX() / 1e6));
    }

    @Override
    public LocationItem getSelectedPoi() {
        // Returns an item only while the info window opened by selectMarker is still shown, so it
        // returns null once DelayedMarkerHide runs three seconds later. The highlight branch of
        // selectMarker never sets selectedMarker.
        return (selectedMarker == null || selectedMarker.isInfoWindowShown() == false) ? null : markerLocations.get(selectedMarker);
    }

    @Override
    public boolean selectMarker(MapPin marker) {
        LocationItem pin = markerLocations.get(marker);
        // Any previous highlight is undone first, which reports a null selection to the listener
        // before the new one. The renderer is only asked whether the item is rendered when mapMode
        // is not 1, because || stops at the first true operand.
        invalidateMap();

        // in mode 1 or for rendered POIs the marker gets highlighted,
        // otherwise only its info window is shown
        if (mapMode == 1
                || selectionListener.isPoiRendered(pin)) {

            MapController gmap = mapView.getMap();
            if (gmap != null && !marker.equals(selectionMarker)) {
                // While tracking runs, a marker with no recorded item, such as the position
                // marker, is turned into a new item of type 98 at that marker's position. The
                // LocationItem constructor takes longitude before latitude, matching posX and
                // posY.
                if (pin == null
                        && positionTrackingActive
                        && currentPositionMarker != null) {
                    pin = new LocationItem("", (int) (currentPositionMarker.getPosition().longitude * 1e6), (int) (currentPositionMarker.getPosition().latitude * 1e6));
                    pin.setType(98);
                }
                // Types 102 and 98 are reported but not highlighted. For other types, the clicked
                // marker is hidden and a centered replacement carrying its item's active icon is
                // drawn at the same point; invalidateMap reverses both steps.
                if (pin != null
                        && pin.getType() != 102
                        && pin.getType() != 98) {
                    highlightedMarker = marker;
                    marker.setVisible(false);
                    selectionMarker = gmap.addMarker(new MarkerOptionsBuilder().position(marker.getPosition())
                            .anchor(0.5f, 0.5f).icon(
                                    IconFactory.fromBitmap(getIconFor(markerLocations
                                            .get(marker)))));

                }
                // The listener gets false as the second argument, unlike onMarkerClick, which
                // passes true; returning true consumes the click.
                if (selectionListener != null) {
                    selectionListener.onPoiSelected(pin, false);
                }
                return true;
            }
            // prevent touch events "passthrough" (causing the
            // onMapClick() method to be called)
            return true;
        } else {
            // show the info window and hide it again after three seconds
            marker.showInfoWindow();
            // new Handler() binds to the calling thread's looper, so this branch needs to run on a
            // thread that has one, such as the UI thread.
            new Handler().postDelayed(new DelayedMarkerHide(this, marker), 3000L);

            // Remembered so getSelectedPoi can report this item while its window is open.
            // Returning false lets the map apply its own click handling.
            selectedMarker = marker;
        }
        // map may handle the click
        return false;
    }

    /**
     * Loads the icons for highlighted markers.
     */
    private void loadIcons() {
        // Each active-state icon is loaded by resource name into its own field, and getIconFor
        // picks among these fields.
        BitmapLoader loader = new BitmapLoader(host, "haf_map_hst_active");
        hstIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_fernbus_active");
        fernbusIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_poi_active");
        poiIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_airport_active");
        airportIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_carsharing_active");
        carsharingIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_carsharing_multiple_active");
        carsharingMultipleIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_wm_active");
        publicViewingIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_callabike_active");
        callABikeIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_carrental_active");
        carRentalIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_taxi_active");
        taxiIcon = loader.getBitmap();

        loader = new BitmapLoader(host, "haf_map_parking_active");
        parkingIcon = loader.getBitmap();

    }

    private Bitmap getIconFor(LocationItem pin) {
        if (pin == null) {
            return poiIcon;
        }
        // Checks run in order and the first match wins. Type 1 yields hstIcon, or fernbusIcon when
        // getDistance() is 4, even if the city tag would also match. The city string is then
        // compared case-sensitively with fixed tags, and for CARSHARING a non-empty child list
        // selects carsharingMultipleIcon. Anything else, including a null item, gets poiIcon.
        if (pin.getType() == 1) {
            return (pin.getDistance() == 4) ? fernbusIcon : hstIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("AIRPORT")) {
            return airportIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("CARRENTAL")) {
            return carRentalIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("CARSHARING")) {
            return pin.getChildren() != null && !pin.getChildren().isEmpty() ? carsharingMultipleIcon : carsharingIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("CALLBIKE")) {
            return callABikeIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("PUBLICVIEWING")) {
            return publicViewingIcon;
        }
        if (pin.getCity() != null && pin.getCity().equals("PARKING")) {
            return parkingIcon;
        }
        return poiIcon;
    }

    @Override
    public void onMapClick(GeoPosition point) {
        // Clears the highlight and the info-window selection. The listener receives a null
        // selection from invalidateMap and then again here.
        invalidateMap();
        if (selectionListener != null) {
            selectionListener.onPoiSelected(null, false);
        }
        selectedMarker = null;
    }

    @Override
    public void setPoiSelected(LocationItem pin, boolean selected) {
        // The flag sets the marker's visibility directly: false hides the item's marker and true
        // shows it. Null items and items without a marker are ignored.
        if (pin != null) {
            MapPin marker = locationMarkers.get(pin);
            if (marker != null) {
                marker.setVisible(selected);
            }
        }
    }

    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void pause() {
        MapController gmap = mapView.getMap();
        if (gmap != null) {
            // Keeps target and zoom but animates tilt and bearing back to 0, using the same
            // target, zoom, tilt, bearing order as loadState.
            CameraState current = gmap.getCameraState();
            gmap.animateTo(CameraUpdates.toCameraState(new CameraState(current.target, current.zoom, 0, 0)));
        }
    }

    @Override
    public String getLabel(TalnolorContext host) {
        // License text is fetched only when createOverlay reports no error, which runs the map
        // setup again on each call; otherwise the result is null.
        return (createOverlay(host, null) == null) ? GooglePlayServicesUtil
                .getOpenSourceSoftwareLicenseInfo(host.getContext()) : null;
    }

    @Override
    public void invalidateMap() {
        // Undoes selectMarker's highlight by removing the replacement marker and showing the
        // hidden original again. Both fields are nulled, so a repeated call only repeats the null
        // notification.
        if (selectionMarker != null) {
            selectionMarker.remove();
            selectionMarker = null;
        }
        if (highlightedMarker != null) {
            highlightedMarker.setVisible(true);
            highlightedMarker = null;
        }
        if (selectionListener != null) {
            selectionListener.onPoiSelected(null, false);
        }
    }

    @Override
    public void setBounds(int minLatitude, int minLongitude, int maxLatitude, int maxLongitude) {
        // The four values are passed straight through as map padding in the order received,
        // whatever their names say. The listener then receives the current zoom, bearing and tilt.
        if (mapView != null) {
            if (mapView.getMap() != null) {
                mapView.getMap().setPadding(minLatitude, minLongitude, maxLatitude, maxLongitude);
            }
        }
        if (selectionListener != null) {
            if (mapView.getMap() != null) {
                selectionListener.onZoom(mapView.getMap().getCameraState().zoom,
                        mapView.getMap().getCameraState().bearing, mapView.getMap().getCameraState().tilt);
            }
        }
    }

    @Override
    public void refreshLayer(TrafficLayer layer, boolean async, boolean reset) {
        // The map is fetched on the calling thread and may be null. A tile provider sized by the
        // layer's tile size is built only for async refreshes, and the work itself runs in
        // CacheUpdateTask on the UI thread.
        MapController gmap = mapView.getMap();
        TileUrlProvider local = null;

        if (async) {
            local = new TileUrlProvider(this, layer.getTileSize(), layer.getTileSize(), layer);
        }

        host.getApp().runOnUiThread(new CacheUpdateTask(this, reset, layer, async, gmap, local));
    }

}
