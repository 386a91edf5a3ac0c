package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Reply with the details of an offer.
 */
public class AngebotsdetailsResponse {

    @Expose
    private OfferDetails offerDetails;

    public OfferDetails getOfferDetails() {
        return offerDetails;
    }
}
