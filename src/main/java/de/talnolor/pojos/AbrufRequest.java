package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Asks the ticket proxy for the tickets of a booking; mot asks for the mobile ticket images.
 */
public class AbrufRequest {

    @Expose
    private String orderId;

    @Expose
    private String transactionNumber;

    @Expose
    private boolean mot;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public void setMot(boolean mot) {
        this.mot = mot;
    }
}
