/*
 * Holds offer search results in which only the traveler and the offer list come from Gson, while
 * the schedules getter returns a new empty list on each call and the offers token is always null.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class HVVAngebotssucheResponse extends AngebotssucheResponse {

    @Expose
    private Traveler traveler;
    @Expose
    private List<Offer> offers = new ArrayList<>();

    @Override
    public List<Schedule> getSchedules() {
        return new ArrayList<>();
    }

    @Override
    public String getOffersToken() {
        return null;
    }

    @Override
    public List<Offer> getOffers() {
        return offers;
    }

    @Override
    public Traveler getTraveler() {
        return traveler;
    }
}
