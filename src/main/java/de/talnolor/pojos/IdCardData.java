/*
 * Holds identity card details for Gson as a BaseCardData subtype: an ID number, a country, and
 * birth and expiry dates, each split into separate day, month and year Integers. The fields carry
 * an idc prefix, as in DebitCardIdData, and the accessors drop it, so getId returns idcId.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

public class IdCardData extends BaseCardData {


    /**
     * Each date part is a separate nullable Integer with no range check, so a date such as 31
     * February is stored as given, and a missing part reads back as null.
     */
    @Expose
    private Integer idcBirthdayDay;
    @Expose
    private Integer idcBirthdayMonth;
    @Expose
    private Integer idcBirthdayYear;
    @Expose
    private String idcCountry;
    @Expose
    private Integer idcExpiryDay;
    @Expose
    private Integer idcExpiryMonth;
    @Expose
    private Integer idcExpiryYear;
    @Expose
    private String idcId;

    public Integer getExpiryMonth() {
        return idcExpiryMonth;
    }

    public void setExpiryMonth(Integer idcExpiryMonth) {
        this.idcExpiryMonth = idcExpiryMonth;
    }

    public String getCountry() {
        return idcCountry;
    }

    public void setCountry(String idcCountry) {
        this.idcCountry = idcCountry;
    }

    public Integer getExpiryYear() {
        return idcExpiryYear;
    }

    public void setExpiryYear(Integer idcExpiryYear) {
        this.idcExpiryYear = idcExpiryYear;
    }

    public Integer getExpiryDay() {
        return idcExpiryDay;
    }

    public void setExpiryDay(Integer idcExpiryDay) {
        this.idcExpiryDay = idcExpiryDay;
    }

    public String getId() {
        return idcId;
    }

    public void setId(String idcId) {
        this.idcId = idcId;
    }

    public Integer getBirthdayDay() {
        return idcBirthdayDay;
    }

    public void setBirthdayDay(Integer idcBirthdayDay) {
        this.idcBirthdayDay = idcBirthdayDay;
    }

    public Integer getBirthdayMonth() {
        return idcBirthdayMonth;
    }

    public void setBirthdayMonth(Integer idcBirthdayMonth) {
        this.idcBirthdayMonth = idcBirthdayMonth;
    }

    public Integer getBirthdayYear() {
        return idcBirthdayYear;
    }

    public void setBirthdayYear(Integer idcBirthdayYear) {
        this.idcBirthdayYear = idcBirthdayYear;
    }
}
