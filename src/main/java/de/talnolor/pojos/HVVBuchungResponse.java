/*
 * Holds an HVV booking result in which only the ticket bookings and the HVV-area flag come from
 * the JSON. Every other BuchungResponse getter returns a fixed answer: null for names,
 * identifiers, dates and blobs, a new empty list for reservations, false for olt and true for mot.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class HVVBuchungResponse extends BuchungResponse {



    @Expose
    private List<HVVBookingThingy> ticketBookings = new ArrayList<>();
    @Expose
    private boolean inHvvArea;

    @Override
    public String getLastName() {
        return null;
    }

    @Override
    public String getOrderId() {
        return null;
    }

    @Override
    public String getTransactionNumber() {
        return null;
    }

    @Override
    public List<BookingThingy> getReservationBookings() {
        return new ArrayList<>();
    }

    @Override
    public String getFirstName() {
        return null;
    }

    @Override
    public boolean isMot() {
        // Fixed true for every response of this type, whatever its bookings contain.
        return true;
    }

    @Override
    public String getTravelDate() {
        return null;
    }

    @Override
    public String getOltBlob() {
        return null;
    }

    @Override
    public boolean isOlt() {
        return false;
    }

    @Override
    public String getBookingDate() {
        return null;
    }

    @Override
    public String getMotBlob() {
        return null;
    }

    @Override
    public List<HVVBookingThingy> getTicketBookings() {
        return ticketBookings;
    }

    @Override
    public boolean isInHVVArea() {
        return inHvvArea;
    }
}
