/*
 * Runs on the UI thread after a PoiFetchTask finishes, merging the fetched traffic POIs into the
 * screen's vehicle marker list and onto the map.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

class PoiApplyTask implements Runnable {

    final PoiFetchTask task;

    final Vector pois;

    PoiApplyTask(PoiFetchTask task, Vector pois) {
        this.task = task;
        this.pois = pois;
    }

    public void run() {
        // With clearFirst set, every old marker is handed to addPoi and the list is emptied before
        // the new POIs go in.
        if (task.clearFirst) {
            for (LocationItem marker : task.layer.owner.vehicleMarkers) {
                task.layer.owner.mapController.addPoi(marker);
            }
            task.layer.owner.vehicleMarkers.clear();
        } else {
            // Otherwise only markers outside the view are dropped. They are collected first and
            // removed after the loop, because removing from the list while iterating it would
            // throw.
            Vector remove = new Vector();
            for (LocationItem marker : task.layer.owner.vehicleMarkers) {
                if (!task.layer.owner.mapController.isPoiInView(marker)) {
                    task.layer.owner.mapController.addPoi(marker);
                    remove.add(marker);
                }
            }
            task.layer.owner.vehicleMarkers.removeAll(remove);
        }
        for (int i = 0; i < pois.size(); i++) {
            final LocationItem poi = (LocationItem) pois.elementAt(i);
            // A POI already in the list is skipped. Example: a marker kept because it is still in
            // view is not drawn a second time.
            if (!task.layer.owner.vehicleMarkers.contains(poi)) {
                task.layer.owner.vehicleMarkers.addElement(poi);
                task.layer.owner.mapController.addPoiMarker(poi, task.layer.owner.getPoiIcon(poi), false, true, false);
            }
        }
    }
}
