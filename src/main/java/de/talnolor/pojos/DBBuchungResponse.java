/*
 * Holds a booking result as Gson reads it: order and transaction identifiers, traveler name,
 * travel and booking dates, the mot and olt flags with their blob strings, and separate
 * DBBookingThingy lists for tickets and reservations. Only olt has a setter in this class, so
 * every other value has to be filled by Gson.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DBBuchungResponse extends BuchungResponse {

    @Expose
    private String orderId;
    @Expose
    private String travelDate;
    @Expose
    private String transactionNumber;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private boolean mot;
    @Expose
    private boolean olt;
    @Expose
    private String motBlob;
    @Expose
    private String oltBlob;
    @Expose
    private String bookingDate;
    /**
     * Both booking lists start empty, so a response built without these lists reads back as empty
     * lists, not null.
     */
    @Expose
    private List<DBBookingThingy> ticketBookings = new ArrayList<>();
    @Expose
    private List<DBBookingThingy> reservationBookings = new ArrayList<>();

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public List<DBBookingThingy> getTicketBookings() {
        return ticketBookings;
    }

    @Override
    public String getTransactionNumber() {
        return transactionNumber;
    }

    @Override
    public List<DBBookingThingy> getReservationBookings() {
        return reservationBookings;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public boolean isMot() {
        return mot;
    }

    @Override
    public String getTravelDate() {
        return travelDate;
    }

    @Override
    public String getOltBlob() {
        return oltBlob;
    }

    @Override
    public boolean isOlt() {
        return olt;
    }

    public void setOlt(boolean olt) {
        this.olt = olt;
    }

    @Override
    public String getBookingDate() {
        return bookingDate;
    }

    @Override
    public String getMotBlob() {
        return motBlob;
    }

    @Override
    public boolean isInHVVArea() {
        // Always false: this response type never reports the HVV area.
        return false;
    }
}
