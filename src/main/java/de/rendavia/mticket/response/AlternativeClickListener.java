/*
 * Opens the list of alternative trips for one side of an alternatives group box. When the owner
 * has a ConnectionCombiner, a click collects that side's candidates for the owner's section. It
 * shows them in a ConnectionOverviewScreen marked as left or right side. A
 * ReplacementSelectionListener then receives the user's pick.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.Vector;

class AlternativeClickListener implements View.OnClickListener {
	
	AlternativesGroupBox owner;
	boolean leftSide;
	
	public AlternativeClickListener(AlternativesGroupBox alternativesGroupBox, boolean left) {
		owner = alternativesGroupBox;
		leftSide = left;
	}

	public void onClick(View v) {
		ConnectionCombiner alternatives = owner.getAlternatives();
		if (alternatives != null) {
			Vector<Trip> candidates = new Vector<Trip>(alternatives.findCandidates(owner.connectionSection, leftSide));
			ConnectionOverviewScreen ticket = new ConnectionOverviewScreen(owner.activity, null, null, candidates, owner.ticket);
			if (leftSide) {
				ticket.setLeftSide(true);
			} else {
				ticket.setRightSide(true);
			}
			ticket.setItemListener(new ReplacementSelectionListener(this));
			
			owner.activity.getApp().pushPageOnCurrentStack(ticket, null, 7);
		}
	}
}
