/*
 * Each click calls the owner's onStationChosen with 2; no type or source is set on the item
 * passed.
 */
package de.rendavia.mticket.response;

import android.view.View;

class StationsFromMapClickListener implements View.OnClickListener {

    final StationSearchScreen owner;

    StationsFromMapClickListener(StationSearchScreen outer) {
        owner = outer;
    }

    @Override
    public void onClick(View v) {
        // an empty LocationItem is handed over
        de.rendavia.mticket.response.LocationItem locationItem = new de.rendavia.mticket.response.LocationItem();
        if (locationItem != null) {
            owner.onStationChosen(locationItem, 2);
        }
    }
}
