/*
 * Background fetch of traffic POIs for a TrafficLayer, whose results are handed to PoiApplyTask on
 * the UI thread.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

class PoiFetchTask implements Runnable {

    final TrafficLayer layer;

    final PoiTemplate[] templates;

    final boolean clearFirst;

    PoiFetchTask(TrafficLayer layer, PoiTemplate[] templates, boolean clearFirst) {
        this.layer = layer;
        this.templates = templates;
        this.clearFirst = clearFirst;
    }

    @Override
    public void run() {
        // Only TRAFFIC and CAR2GO_AREA_AND_TRAFFIC fetch anything. CAR2GO_AREA yields an empty
        // vector, which still goes to the apply step, so old markers are dropped there.
        final Vector pois = layer.mode == LayerMode.CAR2GO_AREA_AND_TRAFFIC || layer.mode == LayerMode.TRAFFIC ? layer.fetchPois(templates, new TalnolorHttpClient(layer.mapContext)) : new Vector();
        layer.mapContext.getApp().runOnUiThread(new PoiApplyTask(this, pois));
        // Clearing loadThread lets the next TrafficLayer.update start a new fetch.
        layer.loadThread = null;
    }

}
