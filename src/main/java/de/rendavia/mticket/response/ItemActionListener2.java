package de.rendavia.mticket.response;

/**
 * Reports a trip that was selected or removed.
 */
public interface ItemActionListener2 {
	public void onItemSelected(Trip item);

	public void onItemRemoved(Trip item);
}
