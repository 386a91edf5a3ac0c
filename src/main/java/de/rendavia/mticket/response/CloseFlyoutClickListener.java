/*
 * On a click, has the flyout's listener invalidate the map, then calls the flyout owner's onLeave.
 */
package de.rendavia.mticket.response;

import android.view.View;

class CloseFlyoutClickListener implements View.OnClickListener {
	final CurrentPositionFlyout flyout;

	CloseFlyoutClickListener(CurrentPositionFlyout flyout) {
		super();
		this.flyout = flyout;
	}

	@Override
	public void onClick(View v) {
		flyout.listener.invalidateMap();
		flyout.owner.onLeave();
	}
}
