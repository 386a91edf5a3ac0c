package de.rendavia.mticket.response;

/**
 * Refreshes the nav buttons after a LoadCallback result.
 */
class RefreshRunnable3 implements Runnable {
	final LoadCallback parent;
	RefreshRunnable3(LoadCallback p) {
		parent = p;
	}
	public void run() {
		parent.view.updateNavButtons();
	}
}
