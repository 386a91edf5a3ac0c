/*
 * Back-to-route button on the success screen: it logs routeoverview_booking with the name mapped
 * to itself, then returns to the success screen's parentRequest page.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.HashMap;

class RouteOverviewClickListener implements View.OnClickListener {

	final BookingSuccessScreen screen;

	RouteOverviewClickListener(BookingSuccessScreen owner) {
		this.screen = owner;

	}

	@Override
	public void onClick(View v) {
		HashMap<String, Object> params = new HashMap<>();
		String buttonName = "routeoverview_booking";
		params.put(buttonName, buttonName);
		screen.trackEvent(buttonName, null, null, params);

		screen.talnolorContext.getApp().pushPageOnCurrentStack(screen.parentRequest, screen.parentRequest, 9);
	}
}
