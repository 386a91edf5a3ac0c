/*
 * Load listener for a details fragment: errors are dropped, while items clear guidanceShown and
 * queue a navigation button refresh on the UI thread.
 */
package de.rendavia.mticket.response;

class LoadCallback implements ErrorItemsListener {
	final ConnectionDetailsFragment view;
	LoadCallback(ConnectionDetailsFragment v) {
		view = v;
	}
	public void onError(Exception err) {
		// ignore
	}

	public void onItems(Trip[] stops) {
		view.guidanceShown = false;
		view.talnolorContext.getApp().runOnUiThread(new NavButtonsRefreshRunnable(this));
	}
}
