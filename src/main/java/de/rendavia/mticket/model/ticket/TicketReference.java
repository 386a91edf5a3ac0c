/*
 * Copies a ticket's host, customer code and ticket id into a value that both Gson and Android
 * parcels can carry. The copy constructor reads the source's getters once, so later changes to the
 * source don't reach the copy. Identity is host plus ticket id: the customer code plays no part in
 * toString, equals or hashCode.
 */
package de.rendavia.mticket.model.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Parcelable copy of a {@link TicketIdentification}, sent in service intents and request bodies.
 */
public class TicketReference implements TicketIdentification, Parcelable {

    public static final Parcelable.Creator<TicketReference> CREATOR = new Parcelable.Creator<TicketReference>() {
        @Override
        public TicketReference createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill host, customerCode
            // and ticketId in the order writeToParcel writes them.
            return new TicketReference(in.readString(), in.readString(), in.readString());
        }

        @Override
        public TicketReference[] newArray(int size) {
            return new TicketReference[size];
        }
    };

    @SerializedName("host")
    private String host;

    @SerializedName("customer_code")
    private String customerCode;

    @SerializedName("ticket_id")
    private String ticketId;

    public TicketReference(String host, String customerCode, String ticketId) {
        this.host = host;
        this.customerCode = customerCode;
        this.ticketId = ticketId;
    }

    public TicketReference(TicketIdentification identification) {
        // Reads the three getters of the given identification; passing null throws
        // NullPointerException.
        this(identification.getHost(), identification.getCustomerCode(), identification.getTicketId());
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public String getCustomerCode() {
        return customerCode;
    }

    @Override
    public String getTicketId() {
        return ticketId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // same order as CREATOR reads
        out.writeString(host);
        out.writeString(customerCode);
        out.writeString(ticketId);
    }

    /**
     * References to the same ticket on the same host are equal, so a ticket is synced once.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof TicketReference && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // A null host or id prints as "null", so two references missing the same part still
        // compare equal. References that differ only in their customer code are equal.
        return host + "/" + ticketId;
    }
}
