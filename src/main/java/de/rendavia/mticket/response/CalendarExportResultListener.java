/*
 * Holds a details fragment and takes an int through onValue, whose body does nothing with it.
 */
package de.rendavia.mticket.response;

class CalendarExportResultListener implements IntValueListener {
	final ConnectionDetailsFragment ticket;
	CalendarExportResultListener(ConnectionDetailsFragment t) {
		ticket = t;
	}
	public void onValue(int value) {
		
	}
}
