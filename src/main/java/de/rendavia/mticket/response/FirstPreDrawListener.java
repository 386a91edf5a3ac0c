/*
 * One-shot pre-draw hook on the content view: it unregisters itself, marks guidance as not shown
 * and refreshes the navigation buttons before the first draw goes ahead.
 */
package de.rendavia.mticket.response;

import android.view.ViewTreeObserver;

class FirstPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	final ConnectionDetailsFragment ticket;
	
	FirstPreDrawListener(ConnectionDetailsFragment view) {
		ticket = view;
	}

	public boolean onPreDraw() {
		ticket.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
		
		ticket.guidanceShown = false;
		ticket.updateNavButtons();
		
		return true;
	}
}
