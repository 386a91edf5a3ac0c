/*
 * Hands the booking outcome to the flow on the main thread, after BookingTask has finished its
 * background work. It holds the final response, the ticket data, the ticket retrieval response and
 * any caught exception. From these it picks either the success callback or the error callback.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;

/**
 * Passes the booking result to the {@link BookingFlow} of the given {@link BookingTask}.
 */
class BookingResultRunnable implements Runnable {

    final BuchungResponse bookingResponse;
    final CloudTicketData ticketData;
    final BookingTask task;
    final AbrufResponse abrufResponse;
    final Exception error;

    BookingResultRunnable(BookingTask task,
                                 BuchungResponse bookingResponse,
                                 CloudTicketData ticketData,
                                 AbrufResponse abrufResponse,
                                 Exception error) {
        this.task = task;
        this.bookingResponse = bookingResponse;
        this.ticketData = ticketData;
        this.abrufResponse = abrufResponse;
        this.error = error;
    }

    @Override
    public void run() {
        // Success needs a non-null response with RC 0. A logged-out user needs nothing more. A
        // logged-in user also needs isMot, non-null ticket data, and a retrieval response that is
        // null or has RC 0. For example, a logged-in user with RC 0 and isMot set but null
        // ticketData gets the error callback.
        if (bookingResponse != null &&
                (bookingResponse.getRC() == 0) &&
                (!CloudAccount.isLoggedIn() || (
                        CloudAccount.isLoggedIn() &&
                                bookingResponse.isMot() && ticketData != null && 
                                (abrufResponse == null || abrufResponse.getRC() == 0)))) {
            task.flow.onBookingSuccess(bookingResponse, ticketData);
        } else {
            task.flow.onBookingError(bookingResponse, abrufResponse, error);
        }
    }

}
