package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * The seat reservation an offer comes with, and its price in cents.
 */
public class SeatReservation {

    @Expose
    private int price;

    public int getPrice() {
        return price;
    }
}
