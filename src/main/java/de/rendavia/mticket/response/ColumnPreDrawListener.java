/*
 * One-shot pre-draw hook: on the first pre-draw of column index's departure view it unregisters
 * itself and recomputes the fragment's guidance, and returning true lets that draw proceed.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class ColumnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final ConnectionDetailsFragment ticket;
	final int index;
	
	ColumnPreDrawListener(ConnectionDetailsFragment view, int idx) {
		ticket = view;
		index = idx;
	}

	public boolean onPreDraw() {
		ticket.columnInfos[index].departureView.getViewTreeObserver().removeOnPreDrawListener(this);
		
		ticket.updateGuidance();
		
		return true;
	}
}
