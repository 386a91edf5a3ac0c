/*
 * A leg holds its train name, transport type, start and destination stations, and departure and
 * arrival times, all as strings. Only setters exist, so a leg is filled by its caller and its
 * values leave only through its exposed fields.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

/**
 * One leg of a {@link Schedule}: train, stations and times (HHmm).
 */
public class Train {

    @Expose
    private String trainName;

    @Expose
    private String transportType;

    @Expose
    private String start;

    @Expose
    private String dest;

    /**
     * A departure at 9:45 is "0945". Keeping it as a String preserves the leading zero.
     */
    @Expose
    private String depTime;

    @Expose
    private String arrTime;

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void setDepTime(String depTime) {
        this.depTime = depTime;
    }

    public void setArrTime(String arrTime) {
        this.arrTime = arrTime;
    }
}
