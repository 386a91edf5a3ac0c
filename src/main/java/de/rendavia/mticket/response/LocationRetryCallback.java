/*
 * After locating fails, any button pushes the starter's screen again, passing the screen twice,
 * its station name and the value 9.
 */
package de.rendavia.mticket.response;

/**
 * Reopens the station input after locating failed.
 */
class LocationRetryCallback implements IntCompleteListener {
	final LocationFixHandler handler;

	LocationRetryCallback(final LocationFixHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(int btn) {
		handler.starter.app.getApp().pushPage(handler.starter.screen,
				handler.starter.screen, handler.starter.stationName, 9);
	}
}
