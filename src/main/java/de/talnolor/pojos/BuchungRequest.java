/*
 * Stores the ordering customer and declares everything else about a booking as abstract accessors.
 * Callers can therefore build a booking for any provider through this one type: the offer with its
 * token and schedule, the travellers, the payment (credit card, payment token or payment code),
 * identification, bonus card, reservation choices, blob flags and HVV orders. What is actually
 * sent beyond the customer depends on the fields that a subclass declares.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Booking request sent to the ticket proxy. The provider subclasses decide which of the booking
 * fields they send; the ordering customer is common to all of them.
 */
public abstract class BuchungRequest {

    /**
     * The customer is the only state held by the base class, and every subclass shares it.
     */
    @Expose
    private OrderCustomer orderCustomer;

    public OrderCustomer getOrderCustomer() {
        return orderCustomer;
    }

    public void setOrderCustomer(OrderCustomer orderCustomer) {
        this.orderCustomer = orderCustomer;
    }

    public abstract boolean isIncludeOltBlob();

    public abstract void setIncludeOltBlob(boolean includeOltBlob);

    public abstract boolean isIncludeMotBlob();

    public abstract void setIncludeMotBlob(boolean includeMotBlob);

    public abstract ReservationPreferences getReservationPreferences();

    public abstract void setReservationPreferences(ReservationPreferences reservationPreferences);

    public abstract Offer getOffer();

    public abstract void setOffer(Offer offer);

    public abstract Schedule getSchedule();

    public abstract void setSchedule(Schedule schedule);

    public abstract String getBonusCard();

    public abstract void setBonusCard(String bonusCard);

    public abstract Identification getIdentification();

    public abstract void setIdentification(Identification identification);

    public abstract List<Traveler> getTravelerList();

    public abstract void setTravelerList(List<Traveler> travelerList);

    public abstract boolean isCancelRequestIfReservationFails();

    public abstract void setCancelRequestIfReservationFails(boolean cancelRequestIfReservationFails);

    public abstract boolean isReservationOutward();

    public abstract void setReservationOutward(boolean reservationOutward);

    public abstract String getOffersToken();

    public abstract void setOffersToken(String offersToken);

    public abstract BuchenCreditCard getCreditCard();

    public abstract void setCreditCard(BuchenCreditCard creditCard);

    public abstract String getPaymentToken();

    public abstract void setPaymentToken(String paymentToken);

    /**
     * The getter returns a List, but the setter below takes varargs. Each subclass therefore
     * decides how the passed array becomes its list.
     */
    public abstract List<HVVOrderThingy> getHVVOrders();

    public abstract void setHVVOrders(HVVOrderThingy... orders);

    /**
     * The payment code and the CRM switch have no getters, so they are write-only through this
     * type.
     */
    public abstract void setPaymentCode(String code);

    public abstract void setEnableCRM(boolean enableCRM);
}
