/*
 * Opens a ticket from the bookings list. Tickets with the hvvVendorCode vendor go to
 * TicketLibraryApi by host, customer code and order id; every other ticket opens in a
 * MobileTicketScreen pushed on the current stack with the current top page.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.Toast;

import de.rendavia.mticket.model.ticket.TicketReference;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

class TicketClickListener implements View.OnClickListener {

    final MyBookingsPage parent;
    private CloudTicketData ticket;

    TicketClickListener(MyBookingsPage parent, CloudTicketData ticket) {
        this.parent = parent;
        this.ticket = ticket;
	}
	
	@Override
	public void onClick(View v) {
		BaseScreenFragment page = this.parent.talnolorContext.getApp().getTopPage();
		if (ProviderConfig.hvvVendorCode.equals(this.ticket.getVendorCode())) {
			try {
				TicketLibraryApi.showTicket(this.parent.talnolorContext.getContext(), new TicketReference(this.ticket.getHost(), this.ticket.getCustomerCode(), this.ticket.getOrderId()));
			} catch (Exception e) {
				Toast.makeText(this.parent.talnolorContext.getContext(), R.string.haf_ticket_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		} else {
			this.parent.talnolorContext.getApp().pushPageOnCurrentStack(new MobileTicketScreen(this.parent.talnolorContext, page, this.ticket), page, 7);
		}
	}
}
