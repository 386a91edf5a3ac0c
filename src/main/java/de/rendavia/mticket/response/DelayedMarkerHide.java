package de.rendavia.mticket.response;

class DelayedMarkerHide implements Runnable {

    final MapPresenter mapPresenter;
    final MapMarker marker;

    DelayedMarkerHide(MapPresenter host, MapMarker m) {
        mapPresenter = host;
        marker = m;
    }

    @Override
    public void run() {
        // Hides only the info window. The marker and selectedMarker stay.
        marker.hideInfoWindow();
    }
}
