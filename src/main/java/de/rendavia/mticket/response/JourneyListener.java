/*
 * Callback receiving a chosen date, a departure flag, filter flags and a bicycle option.
 */
package de.rendavia.mticket.response;

public interface JourneyListener {
	public void onJourneyChosen(DateTimeUtil date, boolean isDepature,
			int filterFlags, boolean bicycle);
}
