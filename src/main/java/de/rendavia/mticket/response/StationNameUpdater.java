/*
 * Runs on the main looper, posted by StationNameLoader, and makes the station-name view visible
 * with the looked-up name.
 */
package de.rendavia.mticket.response;

import android.view.View;

class StationNameUpdater implements Runnable {
	final StationNameLoader loader;
	final String name;

	StationNameUpdater(StationNameLoader loader, String name) {
		super();
		this.loader = loader;
		this.name = name;
	}

	@Override
	public void run() {
		loader.nameView.setVisibility(View.VISIBLE);
		loader.nameView.setText(name);
	}
}
