package de.rendavia.mticket.response;

class ScrollStateListener3 implements IntValueListener {
	final ConnectionDetailsFragment ticket;
	ScrollStateListener3(ConnectionDetailsFragment t) {
		ticket = t;
	}
	/**
	 * Scroll values are received and ignored.
	 */
	public void onValue(int value) {
		
	}
}
