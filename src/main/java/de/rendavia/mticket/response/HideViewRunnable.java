/*
 * Runnable that, when run, sets the fragment's info layer to GONE, taking it out of the layout.
 */
package de.rendavia.mticket.response;

import android.view.View;

class HideViewRunnable implements Runnable {
	
	final ConnectionDetailsFragment ticket;
	
	HideViewRunnable(ConnectionDetailsFragment view) {
		ticket = view;
	}
	
	public void run() {
		ticket.infoLayer.setVisibility(View.GONE);
	}
}
