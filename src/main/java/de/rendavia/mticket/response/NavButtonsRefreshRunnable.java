/*
 * Refreshes the navigation buttons of the LoadCallback's fragment; LoadCallback.onItems posts it
 * to the UI thread.
 */
package de.rendavia.mticket.response;

class NavButtonsRefreshRunnable implements Runnable {
	final LoadCallback parent;
	NavButtonsRefreshRunnable(LoadCallback p) {
		parent = p;
	}
	public void run() {
		parent.view.updateNavButtons();
	}
}
