/*
 * Public facade that delegates to TicketLibrary. Its syncTickets always passes reloadOnSuccess as
 * true, so a successful sync is followed by a ticket download.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import de.rendavia.mticket.model.ticket.TicketIdentification;

import java.util.List;

public class TicketLibraryApi {

	/**
	 * @return <code>true</code> if this set did not already contain the
	 *         specified element
	 */
	public static boolean addSyncListener(SyncListener syncListener) {
		return TicketLibrary.addSyncListener(syncListener);
	}

	public static boolean syncTickets(Context context, List<TicketIdentification> filter, boolean silent) {
		return TicketLibrary.syncTickets(context, filter, silent, true);
	}

	/**
	 * TicketNotFoundException from TicketLibrary.showTicket passes through unchanged.
	 */
	public static void showTicket(Context context, TicketIdentification ticketIdentification) throws TicketNotFoundException {
		TicketLibrary.showTicket(context, ticketIdentification);
	}

}
