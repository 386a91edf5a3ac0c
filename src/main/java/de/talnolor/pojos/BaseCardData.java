package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Stored card data; payType tells which kind of payment means it is.
 */
public class BaseCardData {

    @Expose
    private IdentityCardType payType;

    public IdentityCardType getPayType() {
        return payType;
    }

    public void setPayType(IdentityCardType payType) {
        this.payType = payType;
    }
}
