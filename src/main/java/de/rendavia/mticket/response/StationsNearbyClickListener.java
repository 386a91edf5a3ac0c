/*
 * On a click, builds a type 98 location from the screen's initial name and coordinates, resolves
 * it with resolveConnectionDefault and passes it to onStationChosen with 0.
 */
package de.rendavia.mticket.response;

import android.view.View;

class StationsNearbyClickListener implements View.OnClickListener {

    final StationSearchScreen owner;

    StationsNearbyClickListener(StationSearchScreen outer) {
        owner = outer;
    }

    @Override
    public void onClick(View v) {
        // search initial name
        de.rendavia.mticket.response.LocationItem locationItem = new de.rendavia.mticket.response.LocationItem();
        // Type 98 is the same type StationResultClickListener builds for the initial location.
        locationItem.setType(98);
        locationItem.setSource(owner.initialName, owner.initialX, owner.initialY);
        locationItem = de.rendavia.mticket.response.TalnolorUtils.resolveConnectionDefault(owner.talnolorContext, locationItem, owner, owner, 0);
        // A null resolution chooses nothing.
        if (locationItem != null) {
            owner.onStationChosen(locationItem, 0);
        }
    }
}
