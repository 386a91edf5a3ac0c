/*
 * Posted to the UI thread to force a visible refresh of the layer on its owner's map.
 */
package de.rendavia.mticket.response;

class RefreshLayerTask implements Runnable {

    final TrafficLayer layer;

    RefreshLayerTask(TrafficLayer layer) {
        this.layer = layer;
    }

    public void run() {
        layer.owner.mapController.refreshLayer(layer, true, true);
    }
}
