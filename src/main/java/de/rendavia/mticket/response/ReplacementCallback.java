/*
 * Result handler for a loaded replacement trip. Selecting sets the details fragment's connection
 * to the chosen trip, or to the original when the choice is null. Removal restores the original.
 * Either way the fragment is pushed onto the current stack again.
 */
package de.rendavia.mticket.response;

class ReplacementCallback implements TripActionListener {
	
	final ReplacementSelectionListener selectionListener;
	final Trip original;
	
	ReplacementCallback(ReplacementSelectionListener l, Trip con) {
		selectionListener = l;
		original = con;
	}

	public void onItemSelected(Trip item) {
		selectionListener.clickListener.owner.ticket.setConnection(item == null ? original : item);
		selectionListener.clickListener.owner.activity.getApp().pushPageOnCurrentStack(selectionListener.clickListener.owner.ticket, null, 9);
	}

	public void onItemRemoved(Trip hideItem) {
		selectionListener.clickListener.owner.ticket.setConnection(original);
		selectionListener.clickListener.owner.activity.getApp().pushPageOnCurrentStack(selectionListener.clickListener.owner.ticket, null, 9);
	}
}
