/*
 * Reply grouping a user's stored payment entries into credit, debit and sepa lists of StoredData.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.LinkedList;
import java.util.List;

public class ViewUserPaymentDataResponse extends BaseCloudResponse {

    @Expose
    private List<StoredData> creditCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> debitCards = new LinkedList<StoredData>();
    @Expose
    private List<StoredData> sepa = new LinkedList<StoredData>();

    /**
     * Getters return the live lists, which start empty and have no setters, so callers add to them
     * directly.
     */
    public List<StoredData> getCreditCards() {
        return creditCards;
    }

    public List<StoredData> getDebitCards() {
        return debitCards;
    }

    public List<StoredData> getSepa() {
        return sepa;
    }
}
