/*
 * Runnable that hides one marker's info window when run. selectMarker posts it with a three-second
 * delay after showing that window.
 */
package de.rendavia.mticket.response;

class DelayedMarkerHide implements Runnable {

    final MapPresenter mapPresenter;
    final MapPin marker;

    DelayedMarkerHide(MapPresenter host, MapPin m) {
        mapPresenter = host;
        marker = m;
    }

    @Override
    public void run() {
        marker.hideInfoWindow();
    }
}
