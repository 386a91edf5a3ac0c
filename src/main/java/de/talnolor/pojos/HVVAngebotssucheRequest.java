/*
 * Fits the AngebotssucheRequest contract to a request that carries only one traveler and a
 * ctxRecon value. Schedule, start, destination, times, date and class are not kept: their getters
 * return null and their setters drop the input. The traveler list is kept but not marked @Expose,
 * so when Gson honors @Expose, only the single traveler taken from the list is sent.
 */
package de.talnolor.pojos;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class HVVAngebotssucheRequest extends AngebotssucheRequest {

    @Expose
    private Traveler traveler;
    @Expose
    private String ctxRecon;
    private List<Traveler> travelerList = new ArrayList<>();

    @Override
    public Schedule getSchedule() {
        return null;
    }

    @Override
    public void setSchedule(Schedule schedule) {
    }

    @Override
    public List<Traveler> getTravelerList() {
        return travelerList;
    }

    @Override
    public void setTravelerList(List<Traveler> travelerList) {
        this.travelerList = travelerList;
        // Copies the first element into the exposed traveler field. An empty or null list leaves
        // the earlier traveler in place, so setting [a, b] and then [] still sends a.
        if (travelerList != null && travelerList.size() > 0)
            traveler = travelerList.get(0);
    }

    @Override
    public String getStart() {
        return null;
    }

    @Override
    public void setStart(String start) {
    }

    @Override
    public String getStartTime() {
        return null;
    }

    @Override
    public void setStartTime(String startTime) {
    }

    @Override
    public String getTravelerClass() {
        return null;
    }

    @Override
    public void setTravelerClass(String travelerClass) {
    }

    @Override
    public String getDest() {
        return null;
    }

    @Override
    public void setDest(String dest) {
    }

    @Override
    public String getStartDate() {
        return null;
    }

    @Override
    public void setStartDate(String startDate) {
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
