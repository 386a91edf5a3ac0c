/*
 * Reply listing a user's stored entries in five groups, each a list of StoredData.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;
import java.util.List;

public class ViewUserIdDataResponse extends BaseCloudResponse {

    /**
     * Every list starts empty, so a missing group reads as an empty list once the initializers
     * run. There are no setters, so the lists are filled in place.
     */
    @Expose
    private List<StoredData> bahnBonusCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> bahnCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> creditCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> debitCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> idCards = new LinkedList<StoredData>();

    public List<StoredData> getBahnBonusCards() {
        return bahnBonusCards;
    }

    public List<StoredData> getBahnCards() {
        return bahnCards;
    }

    public List<StoredData> getCreditCards() {
        return creditCards;
    }

    public List<StoredData> getDebitCards() {
        return debitCards;
    }

    public List<StoredData> getIdCards() {
        return idCards;
    }
}
