/*
 * Handles a tap on a station search result row. It asks the adapter to notify when ready, hides
 * the keyboard and picks an action from the tapped entry's type. Type 98 builds a location from
 * the screen's initial name and coordinates. Type 97 starts position tracking and resolves a fresh
 * type 98 location, and any other row with a non-empty name goes to handleLocation.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class StationResultClickListener implements AdapterView.OnItemClickListener {

    final StationSearchScreen owner;

    StationResultClickListener(StationSearchScreen paramStationSearchScreen) {
        owner = paramStationSearchScreen;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt,
                            long paramLong) {
        owner.resultAdapter.notifyWhenReady();
        InputMethodManager localInputMethodManager =
                (InputMethodManager) owner.talnolorContext.getApp()
                        .getSystemService("input_method");
        localInputMethodManager.hideSoftInputFromWindow(owner.inputView.getWindowToken(), 0);
        // paramInt is the tapped row's position in the result adapter.
        LocationItem locationItem = owner.resultAdapter.getEntry(paramInt);

        // A type 98 row is resolved from the initial name and coordinates unless containsProduct is
        // true for 98. In that case it is handled below like any named row.
        if ((locationItem.getType() == 98)
                && (!owner.containsProduct(98))) {
            // initial location is needed!
            LocationItem positionItem = new LocationItem();
            positionItem.setType(98);
            positionItem.setSource(owner.initialName, owner.initialX, owner.initialY);
            // The item is passed on with 0, while the type 97 branch uses 3; a null result from
            // resolveConnectionDefault means nothing is chosen.
            positionItem = TalnolorUtils.resolveConnectionDefault(owner.talnolorContext, positionItem, owner,
                    owner, 0);
            if (positionItem != null) {
                owner.onStationChosen(positionItem, 0);
            }
        } else if ((locationItem.getType() == 97)) {
            // start tracking the current position
            de.rendavia.mticket.response.LocationTracker.getInstance(StationResultClickListener.this.owner.talnolorContext)
                    .startTracking();
            LocationItem positionItem = new LocationItem();
            positionItem.setType(98);
            // Unlike the type 98 branch, no source is set before resolving.
            positionItem = TalnolorUtils.resolveConnectionDefault
                    (StationResultClickListener.this.owner.talnolorContext, positionItem, owner, owner, 3);
            if (positionItem != null) {
                owner.onStationChosen(positionItem, 3);
            }
        } else if (locationItem.getName().length() > 0) {
            owner.handleLocation(locationItem);
        }
    }
}
