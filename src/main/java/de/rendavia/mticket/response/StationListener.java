/*
 * Callback receiving a chosen location item and an integer type.
 */
package de.rendavia.mticket.response;

public interface StationListener {
	public void onStationChosen(LocationItem item, int type);
}
