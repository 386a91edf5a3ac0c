package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * Credit card of a booking: either a stored payment token, or the card itself (number, vendor,
 * validity as yyyyMM); the security code goes with both.
 */
public class BuchenCreditCard {

    @Expose
    private String paymentToken;

    @Expose
    private String code;

    @Expose
    private String number;

    @Expose
    private String vendorCode;

    @Expose
    private String validUntil;

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setValidUntil(String validUntil) {
        this.validUntil = validUntil;
    }
}
