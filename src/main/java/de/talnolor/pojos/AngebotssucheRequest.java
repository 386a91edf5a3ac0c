/*
 * Declares every field an offer search can carry, as abstract accessor pairs only: schedule,
 * travellers, start, destination, date, time, class and ctxRecon. The class holds no state, so
 * callers fill a search through these setters without knowing the provider, and each subclass
 * decides what it stores. DBAngebotssucheRequest, for example, keeps all of them in exposed
 * fields.
 */
package de.talnolor.pojos;

import java.util.List;

/**
 * Offer search request sent to the ticket proxy; the provider subclasses decide which fields they
 * send.
 */
public abstract class AngebotssucheRequest {

    public abstract Schedule getSchedule();

    public abstract void setSchedule(Schedule schedule);

    public abstract List<Traveler> getTravelerList();

    public abstract void setTravelerList(List<Traveler> travelerList);

    public abstract String getStart();

    public abstract void setStart(String start);

    public abstract String getStartTime();

    public abstract void setStartTime(String startTime);

    public abstract String getTravelerClass();

    public abstract void setTravelerClass(String travelerClass);

    public abstract String getDest();

    public abstract void setDest(String dest);

    public abstract String getStartDate();

    public abstract void setStartDate(String startDate);

    public abstract String getCtxRecon();

    public abstract void setCtxRecon(String ctxRecon);
}
