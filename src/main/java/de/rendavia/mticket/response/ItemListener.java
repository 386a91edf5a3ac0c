/*
 * Callback that receives one trip.
 */
package de.rendavia.mticket.response;

public interface ItemListener {
	public void onItem(Trip trip);
}
