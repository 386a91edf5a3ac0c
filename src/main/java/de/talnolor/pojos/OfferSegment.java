package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * A part of an offer with its conditions text.
 */
public class OfferSegment {

    @Expose
    private String offerConditions;

    public String getOfferConditions() {
        return offerConditions;
    }
}
