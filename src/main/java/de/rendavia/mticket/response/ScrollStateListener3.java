package de.rendavia.mticket.response;

class ScrollStateListener3 implements IntValueListener {
	final ConnectionDetailsFragment ticket;
	ScrollStateListener3(ConnectionDetailsFragment t) {
		ticket = t;
	}
	/**
	 * The calendar export result is ignored.
	 */
	public void onValue(int value) {
		
	}
}
