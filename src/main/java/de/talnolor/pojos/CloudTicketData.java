/*
 * Plain holder of one stored ticket, whose values are kept exactly as the setters receive them,
 * with no checks or conversions. Both lists start empty rather than null, so getConSections and
 * getTraveler can be iterated on a fresh object. Their setters store the caller's list itself, not
 * a copy, so later changes to that list show here, and passing null makes the getter return null.
 * The connection sections are kept as untyped org.json objects instead of a class of their own.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A booked ticket as the user's profile keeps it in the cloud: the booking (order, transaction,
 * vendor, offer, travellers), the booked sections of the connection, its validity and, for mobile
 * tickets of the ticket service, the host and customer code to fetch them with.
 */
public class CloudTicketData {

    @Expose
    private String identifier;

    @Expose
    private String orderId;

    @Expose
    private String transactionNumber;

    @Expose
    private String vendorCode;

    /**
     * The online and mobile flags have setters only; nothing in this class reads them.
     */
    @Expose
    private boolean mobileOnlineTicket;

    @Expose
    private boolean onlineTicket;

    /**
     * Boxed, so null can stand for a count that is not known yet. The setter takes an int,
     * however, so once a count is set it cannot be cleared back to null through it.
     */
    @Expose
    private Integer numberOfMobileOnlineTickets;

    @Expose
    private boolean withReservation;

    @Expose
    private String connectionId;

    /**
     * One JSONObject per booked section of the connection, kept as given.
     */
    @Expose
    private List<JSONObject> conSections = new ArrayList<>();

    @Expose
    private List<Traveler> traveler = new ArrayList<>();

    @Expose
    private Offer offer;

    @Expose
    private String host;

    @Expose
    private String customerCode;

    /**
     * Write-only here: the same kind of connection context string that the search and HVV requests
     * carry.
     */
    @Expose
    private String ctxRecon;

    @Expose
    private String validFrom;

    /**
     * Kept as the string it is set to; nothing here parses or checks it against validFrom.
     */
    @Expose
    private String validTo;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setMobileOnlineTicket(boolean mobileOnlineTicket) {
        this.mobileOnlineTicket = mobileOnlineTicket;
    }

    public void setOnlineTicket(boolean onlineTicket) {
        this.onlineTicket = onlineTicket;
    }

    /**
     * Null until the number of mobile tickets is known.
     */
    public Integer getNumberOfMobileOnlineTickets() {
        return numberOfMobileOnlineTickets;
    }

    public void setNumberOfMobileOnlineTickets(int numberOfMobileOnlineTickets) {
        this.numberOfMobileOnlineTickets = numberOfMobileOnlineTickets;
    }

    public boolean isWithReservation() {
        return withReservation;
    }

    public void setWithReservation(boolean withReservation) {
        this.withReservation = withReservation;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public List<JSONObject> getConSections() {
        return conSections;
    }

    public void setConSections(List<JSONObject> conSections) {
        this.conSections = conSections;
    }

    public List<Traveler> getTraveler() {
        return traveler;
    }

    /**
     * Replaces the list by reference, with the same aliasing and null behaviour as setConSections.
     */
    public void setTraveler(List<Traveler> traveler) {
        this.traveler = traveler;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }

    /**
     * ISO date and time (BookingUtils.parseIsoDate).
     */
    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }
}
