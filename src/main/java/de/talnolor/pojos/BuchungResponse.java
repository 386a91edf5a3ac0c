package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of the ticket proxy to a booking. RC 0 means success; RM carries the message otherwise.
 * The provider subclasses hold the booking details.
 */
public abstract class BuchungResponse {

    @Expose
    private int RC;

    @Expose
    private String RM;

    public int getRC() {
        return RC;
    }

    public void setRC(int rc) {
        this.RC = rc;
    }

    public String getRM() {
        return RM;
    }

    public void setRM(String rm) {
        this.RM = rm;
    }

    public abstract String getLastName();

    public abstract String getOrderId();

    public abstract List<? extends BookingThingy> getTicketBookings();

    public abstract String getTransactionNumber();

    public abstract List<? extends BookingThingy> getReservationBookings();

    public abstract String getFirstName();

    public abstract boolean isMot();

    public abstract String getTravelDate();

    public abstract String getOltBlob();

    public abstract boolean isOlt();

    public abstract String getBookingDate();

    public abstract String getMotBlob();

    public abstract boolean isInHVVArea();
}
