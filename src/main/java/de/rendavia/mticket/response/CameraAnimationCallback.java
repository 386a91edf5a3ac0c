/*
 * Turns location-tracker events into map changes for a MapPresenter. Start and progress events,
 * and a stop that arrives before any position was drawn, remove the position overlays; when
 * centering was requested, the camera is first fitted to a fixed area. Change and update events
 * pass the position to drawCurrentPosition, together with this callback's centering flag, fixed at
 * construction, and the presenter's current showRings value.
 */
package de.rendavia.mticket.response;

class CameraAnimationCallback implements LocationTrackerCallback {

    final MapPresenter mapPresenter;

    final boolean centerOnLocation;

    CameraAnimationCallback(MapPresenter host, boolean bCentered) {
        mapPresenter = host;
        centerOnLocation = bCentered;
    }

    @Override
    public void onStart(int evType) {
        if (centerOnLocation) {
            // fall back to the default area
            mapPresenter.showPopup(47234490, 5404358, 55002826, 15390014, null, 0);
        }
        mapPresenter.clearOverlays();
    }

    @Override
    public void onChange(int geoLat, int geoLng, float accuracy) {
        onUpdate(geoLat, geoLng, accuracy);
    }

    @Override
    public void onUpdate(int geoLat, int geoLng, float accuracy) {
        mapPresenter.drawCurrentPosition(geoLat, geoLng, centerOnLocation, mapPresenter.showRings);
    }

    @Override
    public void onProgress(int geoLat, int geoLng, float accuracy) {
        if (centerOnLocation) {
            mapPresenter.showPopup(47234490, 5404358, 55002826, 15390014, null, 0);
        }
        mapPresenter.clearOverlays();
    }

    @Override
    public void onStop() {
        // A stop after a drawn fix keeps the last position on the map. The fallback only runs
        // while the marker field is still null, which clearOverlays also leaves behind.
        if (mapPresenter.currentPositionMarker == null) {
            // no position has been drawn
            if (centerOnLocation) {
                mapPresenter.showPopup(47234490, 5404358, 55002826, 15390014, null, 0);
            }
            mapPresenter.clearOverlays();
        }
    }

}
