/*
 * Callback notified when the choice starts, then given the chosen journey request.
 */
package de.rendavia.mticket.response;

public interface FavoriteChoiceListener {

	public void onStart();

	public void onResult(JourneyRequest r);

}
