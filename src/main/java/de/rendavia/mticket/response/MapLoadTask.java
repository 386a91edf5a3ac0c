package de.rendavia.mticket.response;

/**
 * Loads the trip data off the UI thread, then builds the map pages on it.
 */
class MapLoadTask implements Runnable {
    final ConnectionDetailsFragment owner;
    final int index;

    MapLoadTask(ConnectionDetailsFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        Trip[] connections;
        // Both legs are shown only when the pair is fixed and both legs are present. Otherwise
        // just the current connection is shown.
        if (this.owner.routeState == null || this.owner.routeState.origin == null || this.owner.routeState.destination == null || !this.owner.routeState.originFixed) {
            connections = new Trip[]{this.owner.connection};
        } else {
            connections = new Trip[]{this.owner.routeState.origin, this.owner.routeState.destination};
        }
        for (Trip loadTrip : connections) {
            ConnectionParser.applyGisRoutes(loadTrip, this.owner.routeLoader.getRequest(), this.owner.talnolorContext);
            // Stops after the first trip loaded once the request is cancelled, so no map is shown
            // for a cancelled load.
            if (this.owner.routeLoader.isCancelled()) {
                return;
            }
        }
        this.owner.talnolorContext.getApp().runOnUiThread(new MapViewBuilder(this, connections));
    }
}
