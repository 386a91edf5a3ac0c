/*
 * Callback notified with an integer index when an action completes.
 */
package de.rendavia.mticket.response;

public interface IntCompleteListener {
	public void onComplete(int index);
}
