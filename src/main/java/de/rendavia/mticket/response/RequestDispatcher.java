/*
 * Passes a connection and its change listener to a new CalendarExporter, which adds the connection
 * to the calendar.
 */
package de.rendavia.mticket.response;

public class RequestDispatcher {
	public void dispatch(TalnolorContext context, Connection connection,
                         IntValueListener changeListener) {
		new CalendarExporter(context).addToCalendar(connection, changeListener);
	}
}
