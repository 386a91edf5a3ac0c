/*
 * Callback told when a trip is selected or removed.
 */
package de.rendavia.mticket.response;

public interface TripActionListener {
	public void onItemSelected(Trip item);

	public void onItemRemoved(Trip item);
}
