/*
 * Concrete DB search request. It stores every field that AngebotssucheRequest declares in an
 * exposed field of its own and implements each accessor as a plain get or set. There are no checks
 * or conversions: start, destination, date, time and class go out exactly as the caller set them,
 * and anything never set stays null, except the traveller list.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * DB offer search: the connection by start, destination, date and time, its schedule, the
 * travellers and their class.
 */
public class DBAngebotssucheRequest extends AngebotssucheRequest {

    /**
     * Null until setSchedule is called; nothing here derives it from start, destination or date.
     */
    @Expose
    private Schedule schedule;

    /**
     * Starts as an empty list, so travellers can be added through getTravelerList without a setter
     * call. setTravelerList swaps in the caller's own list, and passing null makes getTravelerList
     * return null.
     */
    @Expose
    private List<Traveler> travelerList = new ArrayList<>();

    @Expose
    private String start;

    @Expose
    private String dest;

    @Expose
    private String startDate;

    @Expose
    private String startTime;

    @Expose
    private String travelerClass;

    /**
     * Held alongside the other search fields and passed through untouched.
     */
    @Expose
    private String ctxRecon;

    @Override
    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    @Override
    public List<Traveler> getTravelerList() {
        return travelerList;
    }

    @Override
    public void setTravelerList(List<Traveler> travelerList) {
        this.travelerList = travelerList;
    }

    @Override
    public String getStart() {
        return start;
    }

    @Override
    public void setStart(String start) {
        this.start = start;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public String getTravelerClass() {
        return travelerClass;
    }

    @Override
    public void setTravelerClass(String travelerClass) {
        this.travelerClass = travelerClass;
    }

    @Override
    public String getDest() {
        return dest;
    }

    @Override
    public void setDest(String dest) {
        this.dest = dest;
    }

    @Override
    public String getStartDate() {
        return startDate;
    }

    @Override
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public String getCtxRecon() {
        return ctxRecon;
    }

    @Override
    public void setCtxRecon(String ctxRecon) {
        this.ctxRecon = ctxRecon;
    }
}
