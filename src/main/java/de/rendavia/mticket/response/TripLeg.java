/*
 * Holds one stop of a trip: its station, start and end platform and start and end time, copied
 * from a native section reference or set by callers. matches compares two legs by station name
 * and, when asked, by start or end time and platform.
 */
package de.rendavia.mticket.response;

public class TripLeg
{
    /**
     * -1 marks a time that is not set.
     */
    private int startTime = -1;
    private int endTime = -1;
    private LocationItem station;

    private String startPlatform;
    private String endPlatform;

    public TripLeg(SectionRef linkRecord)
    {
        CodeRef locationRef = linkRecord.getStation();
        this.station = DataConverter.fromRecord(locationRef);
        locationRef.release();
        this.startPlatform = DataConverter.unwrapText(linkRecord.getJourneyAt(0));
        this.endPlatform = DataConverter.unwrapText(linkRecord.getJourneyAt(1));
        // A time is read only when isReservedAt is true for that side; otherwise it stays -1.
        if (linkRecord.isReservedAt(0))
        {
            TimeSlot timeSlot = linkRecord.getStopAt(0);
            startTime = DataConverter.timeToInt(timeSlot);
            timeSlot.release();
        }
        if (linkRecord.isReservedAt(1))
        {
            TimeSlot timeSlot = linkRecord.getStopAt(1);
            endTime = DataConverter.timeToInt(timeSlot);
            timeSlot.release();
        }
    }
    
    /**
     * locationRef is not released here; the caller releases it after construction.
     */
    public TripLeg(CodeRef locationRef)
    {
        this.station = DataConverter.fromRecord(locationRef);
        this.startPlatform = "";
        this.endPlatform = "";
        this.startTime = -1;
        this.endTime = -1;
    }

    public LocationItem getStation()
    {
        return station;
    }

    public String getStartPlatform()
    {
        return startPlatform;
    }

    public void setStartPlatform(String platform)
    {
        startPlatform = platform;
    }

    public String getEndPlatform()
    {
        return endPlatform;
    }

    public void setEndPlatform(String platform)
    {
        endPlatform = platform;
    }

    public int getStartTime()
    {
        return startTime;
    }
    
    public void setStartTime(int time)
    {
        startTime = time;
    }

    public int getEndTime()
    {
        return endTime;
    }
    
    public void setEndTime(int time)
    {
        endTime = time;
    }

    public boolean matches(TripLeg leg, boolean checkStart, boolean checkEnd)
    {
        boolean match = true;
        // A missing station fails the match; every later check is guarded by match, so no null
        // station is read.
        if ((leg.getStation() == null) || (getStation() == null))
            match = false;

        // String.valueOf turns a null name into "null", so two null names count as equal.
        if (match && !String.valueOf(leg.getStation().getName()).equals(String.valueOf(getStation().getName())))
            match = false;

        if (checkStart)
        {
            // Times are compared modulo 2400, so 3230 and 830 are equal; an unset -1 stays -1 and
            // matches only another unset time.
            if (match && (leg.getStartTime() % 2400) != (getStartTime() % 2400))
                match = false;

            String platform = leg.getStartPlatform() == null || leg.getStartPlatform().length() == 0 ? "" : leg.getStartPlatform();
            String myPlatform = getStartPlatform() == null || getStartPlatform().length() == 0 ? "" : getStartPlatform();
            // Platforms are compared only when both are non-empty; a missing platform on either
            // leg never fails the match.
            if (platform.length() > 0 && myPlatform.length() > 0)
            {
                if (match && !platform.equals(myPlatform))
                    match = false;                
            }
        }

        if (checkEnd)
        {
            if (match && (leg.getEndTime() % 2400) != (getEndTime() % 2400))
                match = false;

            String platform = leg.getEndPlatform() == null || leg.getEndPlatform().length() == 0 ? "" : leg.getEndPlatform();
            String myPlatform = getEndPlatform() == null || getEndPlatform().length() == 0 ? "" : getEndPlatform();
            if (platform.length() > 0 && myPlatform.length() > 0)
            {
                if (match && !platform.equals(myPlatform))
                    match = false;                
            }
        }
        
        return match;
    }
}
