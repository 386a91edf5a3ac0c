/*
 * One-shot global layout hook on the route end view: after a layout pass it unregisters itself,
 * marks guidance as not shown and refreshes the navigation buttons.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ConnectionDetailsFragment ticket;
	
	LayoutReadyListener(ConnectionDetailsFragment view) {
		ticket = view;
	}

	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		// The removal method was renamed in API 16; the old name serves earlier SDKs.
		if (TalnolorUtils.getSdkVersion() >= 16) {
			ticket.routeEnded.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		} else {
			ticket.routeEnded.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}

		ticket.guidanceShown = false;
		ticket.updateNavButtons();
	}
}
