/*
 * Mutable holder for one booking: the pojo objects for offer, customer, preferences, schedule and
 * seat reservation, the linked response objects, flags for paid, confirmed, refundable, round trip
 * and one way, and plain strings and numbers for route, dates and counts. Fields are private and
 * are read or written only through accessors. The first and last section are the only derived
 * values; both read paymentInfo at the index found for status. The deprecated tax, fee and product
 * code getters return the travelerCount, quota and arrival fields.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.Offer;
import de.talnolor.pojos.OrderCustomer;
import de.talnolor.pojos.ReservationPreferences;
import de.talnolor.pojos.Schedule;
import de.talnolor.pojos.SeatReservation;
import de.talnolor.pojos.Traveler;

import java.util.ArrayList;
import java.util.List;

public class BookingData {
    /**
     * The class never creates these response objects itself, so each stays null until its setter
     * is called.
     */
    private ActionLink actionLink;
    private FareInfo fareInfo;
    private ItemSummary itemSummary;
    private ContactDetails contactDetails;
    private ProviderConfig bookingDetails;
    private Trip paymentInfo;
    private JourneyRequest invoice;
    private IdentityCardType cardType;
    private Offer offer;
    private OrderCustomer customer;
    private ReservationPreferences preferences;
    private Schedule schedule;
    private SeatReservation seatReservation;
    /**
     * paid, confirmed and refundable are set to false explicitly; roundTrip and oneWay get the
     * same false by default, and no setter ties the two together.
     */
    private boolean paid = false;
    private boolean confirmed = false;
    private boolean refundable = false;
    private String comment;
    /**
     * Starts as an empty ArrayList, so getTravelers is non-null on a fresh object; setTravelers
     * stores the caller's list reference, so later edits on either side are shared, and null can
     * be stored.
     */
    private List<Traveler> travelers = new ArrayList<>();
    private String bookingNumber;
    /**
     * Integer rather than int, so getPrice can return null, and unboxing that result into an int
     * throws NullPointerException.
     */
    private Integer price;
    private String route;
    private String departure;
    /**
     * Also returned by the deprecated getProductCode.
     */
    private String arrival;
    private String startDate;
    private String endDate;
    /**
     * Also returned by the deprecated getFee, so setQuota changes what both getters return.
     */
    private Integer quota;
    /**
     * Also the id that getFirstSection and getLastSection look up in paymentInfo; an unset status
     * is 0 and is looked up as 0.
     */
    private int status;
    private int travelerLimit;
    /**
     * Also returned by the deprecated getTax; it is null until set, unlike the int travelerLimit,
     * which starts at 0.
     */
    private Integer travelerCount;
    private String productName;
    private String serviceLevel;
    private String language;
    private String issuer;
    private boolean roundTrip;
    private boolean oneWay;

    /**
     * Leaves every object field null except travelers.
     */
    public BookingData() {
    }

    /**
     * Nothing in this class assigns price or productName. Tax, fee and product code are the card's
     * expiry month, expiry year and number, as setTravelerCount, setQuota and setArrival write them.
     */
    @Deprecated
    public Integer getPrice() {
        return this.price;
    }

    @Deprecated
    public Integer getTax() {
        // Reads travelerCount; the class has no separate tax field.
        return this.travelerCount;
    }

    @Deprecated
    public Integer getFee() {
        // Reads quota; the class has no separate fee field.
        return this.quota;
    }

    @Deprecated
    public String getProductName() {
        return this.productName;
    }

    @Deprecated
    public String getProductCode() {
        // Reads arrival; the class has no separate product code field.
        return this.arrival;
    }

    public IdentityCardType getCardType() {
        return cardType;
    }

    public void setCardType(IdentityCardType cardType) {
        this.cardType = cardType;
    }

    public Trip getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(Trip paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    /**
     * First and last section of the trip that the booked ticket covers.
     */
    public int getFirstSection() {
        // Throws NullPointerException if paymentInfo is unset; otherwise the index
        // BookingUtils.findIndexOfId returns for status is passed to getCountAt.
        return paymentInfo.getCountAt(BookingUtils.findIndexOfId(paymentInfo, status));
    }

    public int getLastSection() {
        // Repeats the index lookup rather than sharing it with getFirstSection, then reads
        // getNumberAt, so a change to status or paymentInfo between the two calls makes the pair
        // come from different lookups.
        return paymentInfo.getNumberAt(BookingUtils.findIndexOfId(paymentInfo, status));
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTravelerLimit() {
        return travelerLimit;
    }

    public void setTravelerLimit(int travelerLimit) {
        this.travelerLimit = travelerLimit;
    }

    public List<Traveler> getTravelers() {
        return travelers;
    }

    public void setTravelers(List<Traveler> travelers) {
        this.travelers = travelers;
    }

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public OrderCustomer getCustomer() {
        return customer;
    }

    public void setCustomer(OrderCustomer customer) {
        this.customer = customer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public ReservationPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(ReservationPreferences preferences) {
        this.preferences = preferences;
    }

    public SeatReservation getSeatReservation() {
        return seatReservation;
    }

    public void setSeatReservation(SeatReservation seatReservation) {
        this.seatReservation = seatReservation;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setBookingNumber(String bookingNumber) {
        this.bookingNumber = bookingNumber;
    }

    public String getBookingNumber() {
        return bookingNumber;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRoute() {
        return route;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDeparture() {
        return departure;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getTravelerCount() {
        return travelerCount;
    }

    public void setTravelerCount(Integer travelerCount) {
        this.travelerCount = travelerCount;
    }

    public Integer getQuota() {
        return quota;
    }

    public void setQuota(Integer quota) {
        this.quota = quota;
    }

    public void setBookingDetails(ProviderConfig bookingDetails) {
        this.bookingDetails = bookingDetails;
    }

    /**
     * After login, LoginRunnable passes this value to BookingTracker.createBookingScreen, together
     * with getPaymentInfo, getStatus and getInvoice.
     */
    public ProviderConfig getBookingDetails() {
        return bookingDetails;
    }

    public JourneyRequest getInvoice() {
        return invoice;
    }

    public void setInvoice(JourneyRequest invoice) {
        this.invoice = invoice;
    }

    public void setContactDetails(ContactDetails contactDetails) {
        this.contactDetails = contactDetails;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public void setFareInfo(FareInfo fareInfo) {
        this.fareInfo = fareInfo;
    }

    public FareInfo getFareInfo() {
        return fareInfo;
    }

    public void setActionLink(ActionLink actionLink) {
        this.actionLink = actionLink;
    }

    public ActionLink getActionLink() {
        return actionLink;
    }

    public void setItemSummary(ItemSummary itemSummary) {
        this.itemSummary = itemSummary;
    }

    public ItemSummary getItemSummary() {
        return itemSummary;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public boolean isRoundTrip() {
        return roundTrip;
    }

    public void setOneWay(boolean oneWay) {
        this.oneWay = oneWay;
    }

    public boolean isOneWay() {
        return oneWay;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public boolean isRefundable() {
        return refundable;
    }
}
