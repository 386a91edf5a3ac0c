package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * One HVV order: a traveller's name with the offer and the connection context.
 */
public class HVVOrderThingy {

    @Expose
    private String firstName;

    @Expose
    private String lastName;

    @Expose
    private Offer offer;

    @Expose
    private String ctxRecon;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOffer(Offer offer) {
        this.offer = offer;
    }

    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }
}
