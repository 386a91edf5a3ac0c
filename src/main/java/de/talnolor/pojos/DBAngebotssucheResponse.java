package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * DB offer search reply: offers with the token to book them, and the schedules they refer to.
 */
public class DBAngebotssucheResponse extends AngebotssucheResponse {

    @Expose
    private List<Offer> offers = new ArrayList<>();

    @Expose
    private String offersToken;

    @Expose
    private List<Schedule> schedules = new ArrayList<>();

    @Expose
    private Traveler traveler;

    @Override
    public List<Offer> getOffers() {
        return offers;
    }

    @Override
    public String getOffersToken() {
        return offersToken;
    }

    @Override
    public List<Schedule> getSchedules() {
        return schedules;
    }

    @Override
    public Traveler getTraveler() {
        return traveler;
    }
}
