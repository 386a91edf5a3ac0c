/*
 * Applies station search results to the screen's station markers on the map. First it drops old
 * markers, either all of them or only those outside the view. Then it groups car-sharing vehicles
 * that share an address under the first such vehicle, and adds one marker per remaining POI.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Vector;

class PoiSyncTask implements Runnable {

    final StationSearchTask parent;

    final Vector pois;

    PoiSyncTask(StationSearchTask parent, Vector pois) {
        this.parent = parent;
        this.pois = pois;
    }

    public void run() {
        // With fitToBounds set, all markers are dropped. Otherwise only those outside the view are
        // dropped, collected first so the list is not changed while it is being iterated.
        if (parent.fitToBounds) {
            for (LocationItem marker : parent.owner.stationMarkers) {
                parent.owner.mapController.addPoi(marker);
            }
            parent.owner.stationMarkers.clear();
        } else {
            Vector remove = new Vector();
            for (LocationItem marker : parent.owner.stationMarkers) {
                if (!parent.owner.mapController.isPoiInView(marker)) {
                    parent.owner.mapController.addPoi(marker);
                    remove.add(marker);
                }
            }
            parent.owner.stationMarkers.removeAll(remove);
        }
        Vector vector = new Vector();
        // Maps an address key to the first vehicle seen with that key. Only that first vehicle
        // gets its own marker.
        Hashtable markerCache = new Hashtable();
        for (int i = 0; i < pois.size(); i++) {

            LocationItem poi = (LocationItem) pois.elementAt(i);
            boolean bAdd = true;
            // Car2Go Filter by Address-Hash (Phone, Website, Country) and
            // group
            // POIs with same address
            if (CarsharingFlyout.isCar2GoVehicle(poi)) {
                // Vehicles whose phone, website and country are all empty are never grouped. Each
                // of them gets its own marker.
                if (!TextUtils.isEmpty(poi.getPhone()) || !TextUtils.isEmpty(poi.getWebsite()) || !TextUtils.isEmpty(poi.getCountry())) {
                    // The key joins the three fields with no separator. Example: phone "123",
                    // website "" and country "DE" give "123DE", and a second vehicle with the same
                    // fields becomes a child of the first.
                    String poiAdressHash = poi.getPhone() + poi.getWebsite() + poi.getCountry();
                    LocationItem existingMarker = (LocationItem) markerCache.get(poiAdressHash);
                    if (existingMarker != null) {
                        bAdd = false;
                        existingMarker.getChildren().add(poi);
                    } else {
                        markerCache.put(poiAdressHash, poi);
                    }
                }
            }

            if (bAdd) {
                vector.addElement(poi);
            }
        }

        // Only grouped leaders and ungrouped POIs reach the map. Children are reached through
        // their leader's getChildren.
        for (int i = 0; i < vector.size(); i++) {
            LocationItem poi = (LocationItem) vector.elementAt(i);
            parent.owner.stationMarkers.add(poi);
            parent.owner.mapController.addPoiMarker(poi, parent.owner.getPoiIcon(poi), false, true, false);
        }
    }
}
