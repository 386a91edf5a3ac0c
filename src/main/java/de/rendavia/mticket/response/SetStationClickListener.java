/*
 * Reads the location item stored in the clicked button's tag and passes it, with true, to the
 * flyout's onPoiSelected.
 */
package de.rendavia.mticket.response;

import android.view.View;

class SetStationClickListener implements View.OnClickListener {
	final CurrentPositionFlyout flyout;

	SetStationClickListener(CurrentPositionFlyout flyout) {
		super();
		this.flyout = flyout;
	}

	@Override
	public void onClick(View v) {
		LocationItem location = (LocationItem) v.getTag();
		flyout.selectionHandler.onPoiSelected(location, true);
	}
}
