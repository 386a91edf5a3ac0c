/*
 * Click handler that sets the fragment's booking choice view to GONE, so it also stops taking
 * layout space.
 */
package de.rendavia.mticket.response;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {
	
	final ConnectionDetailsFragment ticket;
	
	HideViewClickListener(ConnectionDetailsFragment view) {
		ticket = view;
	}

	public void onClick(View v) {
		ticket.bookingChoice.setVisibility(View.GONE);
	}
}
