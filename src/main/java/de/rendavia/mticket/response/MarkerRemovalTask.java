/*
 * Runs on the UI thread after addPoi posts it. It removes one marker from the map and then from
 * both lookup tables, so later clicks and addPoi calls no longer find that item.
 */
package de.rendavia.mticket.response;

class MarkerRemovalTask implements Runnable {

    final MapPresenter mapPresenter;
    final MapPin marker;
    final LocationItem location;

    MarkerRemovalTask(MapPresenter host, MapPin m, LocationItem pin) {
        mapPresenter = host;
        marker = m;
        location = pin;
    }

    @Override
    public void run() {
        marker.remove();
        mapPresenter.locationMarkers.remove(location);
        mapPresenter.markerLocations.remove(marker);
    }
}
