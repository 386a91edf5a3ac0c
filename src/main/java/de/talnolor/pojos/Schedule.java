package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection as the ticket proxy knows it: its date, number of transfers and trains.
 */
public class Schedule {

    @Expose
    private String id;

    @Expose
    private String date;

    @Expose
    private int transfers;

    @Expose
    private List<Train> trainlist = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTransfers(int transfers) {
        this.transfers = transfers;
    }

    public List<Train> getTrainlist() {
        return trainlist;
    }
}
