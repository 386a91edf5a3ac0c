/*
 * Opens the booked ticket: HVV bookings go to TicketLibraryApi and other bookings to a new
 * MobileTicketScreen.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.Toast;

import de.rendavia.mticket.model.ticket.TicketReference;
import de.talnolor.android.qixxit.R;

class ShowTicketClickListener implements View.OnClickListener {

	final BookingSuccessScreen screen;

	ShowTicketClickListener(BookingSuccessScreen owner) {
		this.screen = owner;

	}

	@Override
	public void onClick(View v) {

		if (screen.isHvvBooking) {
			try {
				// The external view opens only when exactly one mobile online ticket exists; any
				// other count makes the click do nothing, and any exception shows an error toast.
				if (screen.ticketData.getNumberOfMobileOnlineTickets()  == 1) {
					TicketLibraryApi.showTicket(screen.talnolorContext.getContext(),
							new TicketReference(screen.ticketData.getHost(),
									screen.ticketData.getCustomerCode(),
									screen.ticketData.getOrderId()));
				}
			} catch (Exception e) {
				Toast.makeText(screen.talnolorContext.getContext(), R.string.haf_ticket_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else {
			screen.talnolorContext.getApp().pushPageOnCurrentStack(new MobileTicketScreen(screen.talnolorContext, screen, screen.ticketData),
					screen, 7);
		}
	}
}
