package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of the ticket proxy to an offer search. RC 0 means success; RM carries the message
 * otherwise. The provider subclasses hold the offers.
 */
public abstract class AngebotssucheResponse {

    @Expose
    private int RC;

    @Expose
    private String RM;

    public int getRC() {
        return RC;
    }

    public String getRM() {
        return RM;
    }

    public abstract List<Offer> getOffers();

    public abstract String getOffersToken();

    public abstract List<Schedule> getSchedules();

    public abstract Traveler getTraveler();
}
