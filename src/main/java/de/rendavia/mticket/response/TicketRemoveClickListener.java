package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.pojos.CloudTicketData;

/**
 * Removes a booked ticket from the profile's ticket store, together with its stored images. From a
 * ticket screen the callback leaves that screen (onRemoved); from the list it reloads the list.
 */
class TicketRemoveClickListener implements View.OnClickListener {

    private final TalnolorContext app;
    private final CloudTicketData ticket;
    private final BaseScreenFragment ticketScreen;
    private final RemoveCallback callback;

    TicketRemoveClickListener(TalnolorContext app, CloudTicketData ticket, BaseScreenFragment ticketScreen,
                              RemoveCallback callback) {
        this.app = app;
        this.ticket = ticket;
        this.ticketScreen = ticketScreen;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        CloudAccount.getCurrentProfile().getTicketStore().removeTicket(ticket, true);
        BookingUtils.deleteTicketImages(app, ticket);
        if (ticketScreen != null) {
            callback.onRemoved();
        } else {
            callback.onRemoved();
        }
    }
}
