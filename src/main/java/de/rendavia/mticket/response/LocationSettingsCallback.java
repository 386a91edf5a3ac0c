package de.rendavia.mticket.response;

import android.content.Intent;

/**
 * Called after the user is asked to enable location settings required
 * for the GPS-search to succeed.
 */
class LocationSettingsCallback implements BooleanIntListener {
	final LocationFixHandler handler;
	
	LocationSettingsCallback(final LocationFixHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(boolean btn, int choiceMode) {
		// The station screen is reopened first, whatever the answer.
		handler.starter.app.getApp().pushPage(handler.starter.screen,
				handler.starter.screen, handler.starter.stationName, 9);

		if (btn) {
			Intent intentS = new Intent(
					android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			// If no activity can show location settings, the exception is dropped and the reopened
			// screen stays.
			try {
				handler.starter.app.getApp().startActivity(intentS);
			} catch (Exception ex) {
			}
		}
	}
}
