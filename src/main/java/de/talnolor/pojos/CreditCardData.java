/*
 * Adds the card itself to the payType inherited from BaseCardData: number, vendor, expiry month
 * and year, and the cardholder's name. The accessors drop the cc prefix of the fields, so
 * getNumber reads ccNumber. The holder's name can only be set.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * A credit card as payment means.
 */
public class CreditCardData extends BaseCardData {

    @Expose
    private String ccNumber;

    @Expose
    private CreditCardType ccType;

    /**
     * Boxed, so an unset expiry stays null rather than 0. Callers must check getExpiryMonth and
     * getExpiryYear for null before unboxing them.
     */
    @Expose
    private Integer ccExpiryMonth;

    @Expose
    private Integer ccExpiryYear;

    @Expose
    private String ccFirstName;

    @Expose
    private String ccLastName;

    public String getNumber() {
        return ccNumber;
    }

    public void setNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public CreditCardType getType() {
        return ccType;
    }

    public void setType(CreditCardType ccType) {
        this.ccType = ccType;
    }

    public Integer getExpiryMonth() {
        return ccExpiryMonth;
    }

    public void setExpiryMonth(Integer ccExpiryMonth) {
        this.ccExpiryMonth = ccExpiryMonth;
    }

    public Integer getExpiryYear() {
        return ccExpiryYear;
    }

    public void setExpiryYear(Integer ccExpiryYear) {
        this.ccExpiryYear = ccExpiryYear;
    }

    public void setFirstName(String ccFirstName) {
        this.ccFirstName = ccFirstName;
    }

    public void setLastName(String ccLastName) {
        this.ccLastName = ccLastName;
    }
}
