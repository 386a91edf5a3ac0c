/*
 * A station callback that ignores every choice. MapViewBuilder attaches it to each map page it
 * builds.
 */
package de.rendavia.mticket.response;

class EmptyMapCallback implements StationListener {
    final MapViewBuilder owner;

    EmptyMapCallback(MapViewBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onStationChosen(LocationItem location, int column) {
    }
}
