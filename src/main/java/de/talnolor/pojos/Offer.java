/*
 * Describes one offer as exchanged through Gson: general fields such as name, class, type, price
 * and token, plus HVV reference IDs, zones, rings and tariff stage. Optional flags are boxed
 * Booleans that read back as false when absent. The detail text falls back from a locally set
 * value to the received details.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Offer {

    @Expose
    private String name;
    @Expose
    private String travelerClass;
    @Expose
    private String offerType;
    @Expose
    private List<String> refSchedule = new ArrayList<>();
    @Expose
    private Boolean olt;
    @Expose
    private Boolean ageRequired;
    @Expose
    private Boolean mot;
    @Expose
    private Boolean mrn;
    @Expose
    private String token;
    @Expose
    private String details;
    @Expose
    private String hvvOuterReferenceId;
    @Expose
    private String hvvInnerReferenceId;
    @Expose
    private String hvvOuterId;
    @Expose
    private String hvvInnerId;
    @Expose
    private Boolean travelRestriction;
    @Expose
    private Integer price;
    @Expose
    private String tarifZoneType;
    @Expose
    private Boolean child;
    @Expose
    private String rings;
    @Expose
    private String zones;
    @Expose
    private String tariffStage;
    private String detailInformation;

    public boolean isAgeRequired() {
        // Null counts as false, so an offer whose JSON lacks ageRequired reads as not requiring an
        // age; olt, mot and travelRestriction follow the same rule.
        return ageRequired != null ? ageRequired : false;
    }

    public void setAgeRequired(boolean ageRequired) {
        this.ageRequired = ageRequired;
    }

    public boolean isOlt() {
        return olt != null ? olt : false;
    }

    public void setOlt(boolean olt) {
        this.olt = olt;
    }

    public boolean isMot() {
        return mot != null ? mot : false;
    }

    public void setMot(boolean mot) {
        this.mot = mot;
    }

    public boolean isTravelRestriction() {
        return travelRestriction != null ? travelRestriction : false;
    }

    public void setTravelRestriction(boolean travelRestriction) {
        this.travelRestriction = travelRestriction;
    }

    public int getPrice() {
        // Unboxes price, so a price that was never set throws NullPointerException here; setPrice
        // or a price in the JSON has to come first.
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTravelerClass() {
        return travelerClass;
    }

    public void setTravelerClass(String travelerClass) {
        this.travelerClass = travelerClass;
    }

    /**
     * Reads the same offerType field as getOfferType, so setType and setOfferType can be used
     * interchangeably.
     */
    public String getType() {
        return offerType;
    }

    public void setType(String offerType) {
        this.offerType = offerType;
    }

    public List<String> getRefSchedule() {
        return refSchedule;
    }

    public void setRefSchedule(List<String> refSchedule) {
        this.refSchedule = refSchedule;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public String getDetailInformation() {
        // Prefers the locally set text and falls back to details: with details "x" and nothing
        // set, it returns "x"; after setDetailInformation("y"), it returns "y".
        return detailInformation != null ? detailInformation : details;
    }

    public void setDetailInformation(String detailInformation) {
        this.detailInformation = detailInformation;
    }

    public String getTariffStage() {
        return tariffStage;
    }

    /**
     * Returns if user has to give user names.
     */
    public boolean requiresUserNames() {
        // True only when mrn is present and true, so a missing mrn means no names are required.
        return mrn != null && mrn;
    }

}
