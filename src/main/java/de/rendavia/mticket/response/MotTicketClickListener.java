/*
 * Handles the show-ticket button. For tickets flagged isMotTicket it opens the ticket through
 * TicketLibraryApi, using a reference built from the cloud ticket's host, customer code and order
 * id; for all other tickets it pushes a MobileTicketScreen over the success screen.
 */
package de.rendavia.mticket.response;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import de.rendavia.mticket.model.ticket.TicketReference;
import de.talnolor.android.qixxit.R;

class MotTicketClickListener implements View.OnClickListener {
    final UnregisteredBookingSuccessScreen screen;

    MotTicketClickListener(UnregisteredBookingSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        if (screen.isMotTicket) {
            try {
                // With zero or several mobile online tickets the click does nothing.
                if (screen.ticketData.getNumberOfMobileOnlineTickets() == 1) {
                    TicketReference onlineTicketRequest = new TicketReference(screen.ticketData.getHost(), screen.ticketData.getCustomerCode(), screen.ticketData.getOrderId());
                    TicketLibraryApi.showTicket(screen.talnolorContext.getContext(), onlineTicketRequest);
                }
            } catch (Exception e) {
                // Any failure while building or showing the ticket is logged and reported with a
                // long toast instead of leaving the click handler.
                Log.e("MotTicketClickListener", "Could not show mobile online ticket", e);
                Toast.makeText(screen.talnolorContext.getContext(), R.string.haf_ticket_error, Toast.LENGTH_LONG).show();
            }
        } else {
            MobileTicketScreen ticketScreen = new MobileTicketScreen(screen.talnolorContext, screen, screen.ticketData);
            screen.talnolorContext.getApp().pushPageOnCurrentStack(ticketScreen, screen, 7);
        }
    }
}
