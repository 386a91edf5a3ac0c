/*
 * Read-only BookingThingy for one booking, filled by Gson with the booked offer, traveler name,
 * order and transaction identifiers, ctxRecon, host, customer code, the RC, RM and TRM values, and
 * validity bounds. The class has no setters, so its values come only from deserialization.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class HVVBookingThingy implements BookingThingy {


    @Expose
    private Offer offer;
    @Expose
    private String firstName;
    @Expose
    private String lastName;
    /**
     * RC is a primitive int, so it reads 0 when it is missing from the JSON. The upper-case field
     * names are the property names Gson uses unless a naming policy changes them.
     */
    @Expose
    private int RC;
    @Expose
    private String orderId;
    @Expose
    private String ctxRecon;
    @Expose
    private String transactionNumber;
    @Expose
    private String host;
    @Expose
    private String customerCode;
    @Expose
    private String RM;
    @Expose
    private String TRM;
    /**
     * Validity dates and times are separate strings, kept exactly as received with no parsing or
     * checking.
     */
    @Expose
    private String validFromDate;
    @Expose
    private String validToDate;
    @Expose
    private String validFromTime;
    @Expose
    private String validToTime;

    public Offer getOffer() {
        return offer;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getRC() {
        return RC;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCtxRecon() {
        return ctxRecon;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public String getHost() {
        return host;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getRM() {
        return RM;
    }

    public String getTRM() {
        return TRM;
    }

    public String getValidFromDate() {
        return validFromDate;
    }

    public String getValidToDate() {
        return validToDate;
    }

    public String getValidFromTime() {
        return validFromTime;
    }

    public String getValidToTime() {
        return validToTime;
    }
}
