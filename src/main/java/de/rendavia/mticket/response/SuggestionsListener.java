/*
 * Callback receiving a vector of trips with its request, or a no-results notice.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

public interface SuggestionsListener {
	public void onSuggestions(Vector<Trip> connections, JourneyRequest request);

	public void onNoResults();
}
