package de.rendavia.mticket.response;

import android.view.View;
import android.widget.Toast;

import de.rendavia.mticket.model.ticket.TicketReference;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

class CloudTicketClickListener implements View.OnClickListener {
    final RouteEntryAdapter adapter;
    private CloudTicketData ticket;

    public CloudTicketClickListener(RouteEntryAdapter adapter, CloudTicketData ticket) {
        this.adapter = adapter;
        this.ticket = ticket;
    }

    @Override
    public void onClick(View v) {
        // hvv tickets (the online ticket vendor) open in TicketLibraryApi only when exactly one
        // mobile online ticket exists. Any exception, including from a null count, shows the ticket error
        // instead. Other vendors open MobileTicketScreen.
        if (ProviderConfig.hvvVendorCode.equals(ticket.getVendorCode())) {
            try {
                if (ticket.getNumberOfMobileOnlineTickets().intValue() == 1) {
                    TicketReference otr = new TicketReference(ticket.getHost(), ticket.getCustomerCode(), ticket.getOrderId());
                    TicketLibraryApi.showTicket(adapter.screen.getContext(), otr);
                }
            } catch (Exception e) {
                Toast.makeText(adapter.screen.getContext(), R.string.haf_ticket_error, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        } else {
            adapter.screen.getApp().pushPageOnCurrentStack(new MobileTicketScreen(adapter.screen, adapter.ownerPage, ticket), adapter.ownerPage, 7);
        }

    }
}
