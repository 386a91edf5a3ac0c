/*
 * Finishes a sideways column animation on the details screen. It settles the column view and may
 * open the neighbouring connection in a new details fragment. Then it detaches itself from the
 * column's animator and lets PanelTransition finish.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.ViewGroup;

class SectionTransitionListener extends PanelTransition {
	
	final ConnectionDetailsFragment ticket;
	final int offset;
	final boolean withDetails;
	final boolean withSections;
	final int index;
	
	SectionTransitionListener(ConnectionDetailsFragment view, int i, int o, boolean loadDetails, boolean fixSections) {
		ticket = view;
		index = i;
		offset = o;
		withDetails = loadDetails;
		withSections = fixSections;
	}

	@SuppressLint("NewApi")
	public void onAnimationEnd(Animator animation) {
		// setX and setTranslationX need API 11, so only there is the column shifted by offset and
		// its x and translation zeroed.
		if (TalnolorUtils.getSdkVersion() >= 11) {
			ticket.columnViews[index].offsetLeftAndRight(offset);
			ticket.columnViews[index].setX(0);
			ticket.columnViews[index].setTranslationX(0);
		}
		
		if (withDetails || withSections) {
			// neuen Ticketscreen zeigen
			Object[] pair = ticket.findNeighbourConnection(withDetails, withSections);
			// Only a result holding both a trip and a route state opens the neighbour. List,
			// parent, request and mode carry over, and an overview parent has its list refreshed
			// first.
			if (pair != null && pair.length >= 2 && pair[0] != null && pair[1] != null) {
				ConnectionDetailsFragment neighbourDetails = new ConnectionDetailsFragment(ticket.talnolorContext, (Trip) pair[0], 
					ticket.connectionList, ticket.parentScreen, ticket.request, ticket.mode);
				neighbourDetails.setRouteState((RouteState) pair[1]);
				if (ticket.parentScreen instanceof ConnectionOverviewScreen) {
					((ConnectionOverviewScreen) ticket.parentScreen).refreshList((Trip) null, (ViewGroup) null);
				}
				ticket.talnolorContext.getApp().pushPageOnCurrentStack(neighbourDetails, null, 9);
			}
		}
		
		// Listener wieder entfernen
		ticket.columnViews[index].animate().setListener(null);
		
		super.onAnimationEnd(animation);
	}
}
