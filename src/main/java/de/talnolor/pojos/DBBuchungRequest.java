/*
 * Carries a booking request for BuchungRequest, with plain fields for the offer, schedule,
 * travelers, reservation options and credit card, each marked @Expose for Gson. The payment token
 * has no field of its own and is kept inside the BuchenCreditCard, so setting the token replaces
 * the card object. The inherited HVV members do nothing here: the orders getter returns null, and
 * the order, payment-code and CRM setters discard their arguments.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DBBuchungRequest extends BuchungRequest {

    @Expose
    private boolean includeOltBlob;
    @Expose
    private boolean includeMotBlob;
    @Expose
    private ReservationPreferences reservationPreferences;
    @Expose
    private Offer offer;
    @Expose
    private Schedule schedule;
    @Expose
    private String bonusCard;
    @Expose
    private Identification identification;
    @Expose
    private List<Traveler> travelerList = new ArrayList<>();
    @Expose
    private boolean cancelRequestIfReservationFails;
    @Expose
    private boolean reservationOutward;
    @Expose
    private String offersToken;
    @Expose
    private BuchenCreditCard creditCard;

    @Override
    public boolean isIncludeOltBlob() {
        return includeOltBlob;
    }

    @Override
    public void setIncludeOltBlob(boolean includeOltBlob) {
        this.includeOltBlob = includeOltBlob;
    }

    @Override
    public boolean isIncludeMotBlob() {
        return includeMotBlob;
    }

    @Override
    public void setIncludeMotBlob(boolean includeMotBlob) {
        this.includeMotBlob = includeMotBlob;
    }

    @Override
    public ReservationPreferences getReservationPreferences() {
        return reservationPreferences;
    }

    @Override
    public void setReservationPreferences(ReservationPreferences reservationPreferences) {
        this.reservationPreferences = reservationPreferences;
    }

    @Override
    public Offer getOffer() {
        return offer;
    }

    @Override
    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    @Override
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public String getBonusCard() {
        return bonusCard;
    }

    @Override
    public void setBonusCard(String bonusCard) {
        this.bonusCard = bonusCard;
    }

    @Override
    public Identification getIdentification() {
        return identification;
    }

    @Override
    public void setIdentification(Identification identification) {
        this.identification = identification;
    }

    @Override
    public List<Traveler> getTravelerList() {
        return travelerList;
    }

    @Override
    public void setTravelerList(List<Traveler> travelerList) {
        this.travelerList = travelerList;
    }

    @Override
    public boolean isCancelRequestIfReservationFails() {
        return cancelRequestIfReservationFails;
    }

    @Override
    public void setCancelRequestIfReservationFails(boolean cancelRequestIfReservationFails) {
        this.cancelRequestIfReservationFails = cancelRequestIfReservationFails;
    }

    @Override
    public boolean isReservationOutward() {
        return reservationOutward;
    }

    @Override
    public void setReservationOutward(boolean reservationOutward) {
        this.reservationOutward = reservationOutward;
    }

    @Override
    public String getOffersToken() {
        return offersToken;
    }

    @Override
    public void setOffersToken(String offersToken) {
        this.offersToken = offersToken;
    }

    @Override
    public BuchenCreditCard getCreditCard() {
        return creditCard;
    }

    @Override
    public void setCreditCard(BuchenCreditCard creditCard) {
        this.creditCard = creditCard;
    }

    @Override
    public String getPaymentToken() {
        // Reads through the card: it returns null when no credit card has been set, and otherwise
        // whatever token the card holds.
        return creditCard != null ? creditCard.getPaymentToken() : null;
    }

    @Override
    public void setPaymentToken(String paymentToken) {
        // Builds a fresh card every time, so a card passed earlier to setCreditCard is dropped
        // along with its other data, and only the token survives. setCreditCard and
        // setPaymentToken overwrite each other, and whichever runs last decides the card.
        this.creditCard = new BuchenCreditCard();
        this.creditCard.setPaymentToken(paymentToken);
    }

    @Override
    public List<HVVOrderThingy> getHVVOrders() {
        // Returns null rather than an empty list, so any caller that iterates the HVV orders must
        // check for null with this request type.
        return null;
    }

    /**
     * Ignores the orders, because this request has no field to hold them; the two setters below
     * likewise drop their values.
     */
    @Override
    public void setHVVOrders(HVVOrderThingy... orders) {
    }

    @Override
    public void setPaymentCode(String code) {
    }

    @Override
    public void setEnableCRM(boolean enableCRM) {
    }
}
