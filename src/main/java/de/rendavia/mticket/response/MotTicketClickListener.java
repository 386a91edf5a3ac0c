package de.rendavia.mticket.response;

import android.view.View;

import de.rendavia.mticket.model.ticket.TicketReference;

class MotTicketClickListener implements View.OnClickListener {
    final BookingSuccessScreen2 screen;

    MotTicketClickListener(BookingSuccessScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // isMotTicket implies that ticketData was non-null at construction. The ticket library
        // opens only when exactly one mobile online ticket exists; any other count does nothing.
        if (screen.isMotTicket) {
            try {
                if (screen.ticketData.getNumberOfMobileOnlineTickets() == 1) {
                    TicketReference onlineTicketRequest = new TicketReference(screen.ticketData.getHost(), screen.ticketData.getCustomerCode(), screen.ticketData.getOrderId());
                    TicketLibraryApi.showTicket(screen.talnolorContext.getContext(), onlineTicketRequest);
                }
            } catch (Exception e) {
            }
        } else {
            // Other tickets open the in-app ticket screen, with the confirmation screen as parent.
            MobileTicketScreen screen2 = new MobileTicketScreen(screen.talnolorContext, screen, screen.ticketData);
            screen.talnolorContext.getApp().pushPageOnCurrentStack(screen2, screen, 7);
        }
    }
}
