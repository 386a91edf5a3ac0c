/*
 * Holds debit card account details for Gson as a BaseCardData subtype: account number, bank code,
 * BIC, IBAN, holder name, and expiry month and year. The fields carry a dc prefix, which Gson uses
 * as the property name unless a naming policy is configured, while the accessors drop the prefix.
 * DebitCardIdData keeps the same properties under an idc prefix.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class DebitCardData extends BaseCardData {


    @Expose
    private String dcAccountNr;
    @Expose
    private String dcBankCode;
    @Expose
    private String dcBic;
    /**
     * Expiry month and year are Integer, not int, so an unset value stays null and the getters can
     * return null. No range is checked, so a month of 13 is stored as given.
     */
    @Expose
    private Integer dcExpiryMonth;
    @Expose
    private Integer dcExpiryYear;
    @Expose
    private String dcFirstName;
    @Expose
    private String dcIban;
    @Expose
    private String dcLastName;

    public String getAccountNr() {
        return dcAccountNr;
    }

    public void setAccountNr(String dcAccountNr) {
        this.dcAccountNr = dcAccountNr;
    }

    public String getBankCode() {
        return dcBankCode;
    }

    public void setBankCode(String dcBankCode) {
        this.dcBankCode = dcBankCode;
    }

    public String getBic() {
        return dcBic;
    }

    public void setBic(String dcBic) {
        this.dcBic = dcBic;
    }

    public Integer getExpiryMonth() {
        return dcExpiryMonth;
    }

    public void setExpiryMonth(Integer dcExpiryMonth) {
        this.dcExpiryMonth = dcExpiryMonth;
    }

    public Integer getExpiryYear() {
        return dcExpiryYear;
    }

    public void setExpiryYear(Integer dcExpiryYear) {
        this.dcExpiryYear = dcExpiryYear;
    }

    public String getFirstName() {
        return dcFirstName;
    }

    public void setFirstName(String dcFirstName) {
        this.dcFirstName = dcFirstName;
    }

    public String getIban() {
        return dcIban;
    }

    public void setIban(String dcIban) {
        this.dcIban = dcIban;
    }

    public String getLastName() {
        return dcLastName;
    }

    public void setLastName(String dcLastName) {
        this.dcLastName = dcLastName;
    }
}
