/*
 * Passes the clicked button's tag, which StationFlyoutMap sets to its LocationItem, to the marker
 * renderer's onPoiSelected with true.
 */
package de.rendavia.mticket.response;

import android.view.View;

class FlyoutSetStationClickListener implements View.OnClickListener {
    final StationFlyoutMap owner;

    FlyoutSetStationClickListener(StationFlyoutMap o) {
        owner = o;
    }

    @Override
    public void onClick(View v) {
        owner.selectionHandler.onPoiSelected((LocationItem) v.getTag(), true);
    }
}
