/*
 * Holds the same debit account details as DebitCardData (account number, bank code, BIC, IBAN,
 * holder name, expiry month and year), but under an idc field prefix, so Gson reads and writes the
 * properties under different names. The accessors drop the prefix, so both classes offer the same
 * getter and setter names. IdCardData uses the same idcExpiryMonth and idcExpiryYear names for its
 * expiry fields.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class DebitCardIdData extends BaseCardData {


    @Expose
    private String idcAccountNr;
    @Expose
    private String idcBankCode;
    @Expose
    private String idcBic;
    /**
     * Expiry month and year are boxed Integers, so they read back as null until set, and they are
     * stored without any range check.
     */
    @Expose
    private Integer idcExpiryMonth;
    @Expose
    private Integer idcExpiryYear;
    @Expose
    private String idcFirstName;
    @Expose
    private String idcIban;
    @Expose
    private String idcLastName;

    public String getAccountNr() {
        return idcAccountNr;
    }

    public void setAccountNr(String idcAccountNr) {
        this.idcAccountNr = idcAccountNr;
    }

    public String getBankCode() {
        return idcBankCode;
    }

    public void setBankCode(String idcBankCode) {
        this.idcBankCode = idcBankCode;
    }

    public String getBic() {
        return idcBic;
    }

    public void setBic(String idcBic) {
        this.idcBic = idcBic;
    }

    public Integer getExpiryMonth() {
        return idcExpiryMonth;
    }

    public void setExpiryMonth(Integer idcExpiryMonth) {
        this.idcExpiryMonth = idcExpiryMonth;
    }

    public Integer getExpiryYear() {
        return idcExpiryYear;
    }

    public void setExpiryYear(Integer idcExpiryYear) {
        this.idcExpiryYear = idcExpiryYear;
    }

    public String getFirstName() {
        return idcFirstName;
    }

    public void setFirstName(String idcFirstName) {
        this.idcFirstName = idcFirstName;
    }

    public String getIban() {
        return idcIban;
    }

    public void setIban(String idcIban) {
        this.idcIban = idcIban;
    }

    public String getLastName() {
        return idcLastName;
    }

    public void setLastName(String idcLastName) {
        this.idcLastName = idcLastName;
    }


}
