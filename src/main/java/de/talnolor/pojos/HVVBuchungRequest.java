/*
 * Carries an HVV booking request: a payment token, a payment code, a list of HVVOrderThingy orders
 * and a CRM flag. The other members of BuchungRequest do nothing here: getters return false or
 * null and setters discard their value, so code shared with DBBuchungRequest must handle those
 * nulls. The payment token is a plain field here, whereas DBBuchungRequest keeps it inside a card
 * object.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class HVVBuchungRequest extends BuchungRequest {


    @Expose
    private String paymentToken;
    @Expose
    private String paymentCode;
    @Expose
    private List<HVVOrderThingy> orders = new ArrayList<>();
    /**
     * Boxed, so it stays null until setEnableCRM is called; after that call it always holds true
     * or false.
     */
    @Expose
    private Boolean enableCrm;

    @Override
    public boolean isIncludeOltBlob() {
        return false;
    }

    @Override
    public void setIncludeOltBlob(boolean includeOltBlob) {

    }

    @Override
    public boolean isIncludeMotBlob() {
        return false;
    }

    @Override
    public void setIncludeMotBlob(boolean includeMotBlob) {

    }

    @Override
    public ReservationPreferences getReservationPreferences() {
        return null;
    }

    @Override
    public void setReservationPreferences(ReservationPreferences preferences) {

    }

    @Override
    public Offer getOffer() {
        return null;
    }

    @Override
    public void setOffer(Offer offer) {

    }

    @Override
    public Schedule getSchedule() {
        return null;
    }

    @Override
    public void setSchedule(Schedule schedule) {

    }

    @Override
    public String getBonusCard() {
        return null;
    }

    @Override
    public void setBonusCard(String bonusCard) {

    }

    @Override
    public Identification getIdentification() {
        return null;
    }

    @Override
    public void setIdentification(Identification identification) {

    }

    @Override
    public List<Traveler> getTravelerList() {
        // Returns null, not an empty list, for this request type.
        return null;
    }

    @Override
    public void setTravelerList(List<Traveler> travelerList) {

    }

    @Override
    public boolean isCancelRequestIfReservationFails() {
        return false;
    }

    @Override
    public void setCancelRequestIfReservationFails(boolean cancelRequestIfReservationFails) {

    }

    @Override
    public boolean isReservationOutward() {
        return false;
    }

    @Override
    public void setReservationOutward(boolean reservationOutward) {

    }

    @Override
    public String getOffersToken() {
        return null;
    }

    @Override
    public void setOffersToken(String offersToken) {
    }

    @Override
    public BuchenCreditCard getCreditCard() {
        return null;
    }

    @Override
    public void setCreditCard(BuchenCreditCard card) {
    }

    @Override
    public String getPaymentToken() {
        return paymentToken;
    }

    @Override
    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    @Override
    public List<HVVOrderThingy> getHVVOrders() {
        return orders;
    }

    @Override
    public void setHVVOrders(HVVOrderThingy... orders) {
        // Clears first, so each call replaces the whole order list instead of appending to it. The
        // list object itself is reused, so a list obtained earlier from getHVVOrders sees the
        // change. A null array or an empty call leaves the list empty, so setHVVOrders(a, b)
        // followed by setHVVOrders() gives []; null elements are added as they are.
        this.orders.clear();
        if (orders != null)
            for (final HVVOrderThingy order : orders) {
                this.orders.add(order);
            }
    }

    @Override
    public void setPaymentCode(String code) {
        this.paymentCode = code;
    }

    @Override
    public void setEnableCRM(boolean enableCRM) {
        this.enableCrm = enableCRM;
    }
}
