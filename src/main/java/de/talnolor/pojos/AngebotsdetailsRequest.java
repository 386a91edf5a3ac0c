/*
 * Carries what the ticket proxy needs to detail one offer: the offer and the schedule it belongs
 * to, which can be read back, plus the offers token and the travellers, which are write-only.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Asks the ticket proxy for the details of one offer of a search.
 */
public class AngebotsdetailsRequest {

    @Expose
    private Offer offer;

    @Expose
    private Schedule schedule;

    /**
     * The token as an offer search reply returns it through getOffersToken.
     */
    @Expose
    private String offersToken;

    @Expose
    private List<Traveler> travelerList;

    public Offer getOffer() {
        return offer;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public void setOffersToken(String offersToken) {
        this.offersToken = offersToken;
    }

    public void setTravelerList(List<Traveler> travelerList) {
        this.travelerList = travelerList;
    }
}
