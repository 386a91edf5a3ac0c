/*
 * Receives a tracker's start status, integer latitude and longitude with float accuracy, and stop.
 */
package de.rendavia.mticket.response;

public interface LocationTrackerCallback {
	public void onStart(int status);

	public void onProgress(int latitude, int longitude, float accuracy);

	public void onUpdate(int latitude, int longitude, float accuracy);

	public void onChange(int latitude, int longitude, float accuracy);

	public void onStop();
}
