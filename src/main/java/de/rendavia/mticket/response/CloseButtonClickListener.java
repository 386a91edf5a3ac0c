/*
 * Closes the traffic layer flyout on a click: the flyout's listener redraws the map, then the
 * owning map display leaves.
 */
package de.rendavia.mticket.response;

import android.view.View;

class CloseButtonClickListener implements View.OnClickListener
{
	final TrafficLayerFlyout flyout;

	CloseButtonClickListener(TrafficLayerFlyout flyout) {
		this.flyout = flyout;
	}
	
	@Override
	public void onClick(View v) {
		flyout.listener.invalidateMap();
		flyout.owner.onLeave();
	}
}
