/*
 * Builds the display model of one connection from native reference objects, in one of three ways:
 * from a StopRef (with notices and a run of matched sections), from one stop of a JourneyStops, or
 * from one direction of a RoutePlan. Every constructor fills legs through loadLegs from a Transfer
 * and then sets firstIndex and lastIndex to mark the legs the connection covers. toSections,
 * getStartId, getEndId, getStartName and getEndName read legs at those indices, so they need both
 * indices to be valid. Reference objects taken from the sources are released once their data is
 * copied into TripLeg objects or strings.
 */
package de.rendavia.mticket.response;

import java.util.ArrayList;
import java.util.Vector;

public class ConnectionDetail
{
    private int type;
    private int transferCount;
    private String toName;
    private String lineName;
    private String fromName;
    private TripLeg firstLeg;
    private TripLeg lastLeg;
    private ArrayList<String> notices;
    private ArrayList<TripLeg> legs;
    /**
     * -1 means no leg is marked; both indices keep it when matching finds nothing or legs is
     * empty.
     */
    private int firstIndex = -1;
    private int lastIndex = -1;
    private boolean reverse = false;

    public ConnectionDetail(StopRef stopRef)
    {
        // StopRef count 2 gives type 2, 1 gives 3, 0 gives 1, and any other count (for example 5
        // or -1) gives 0.
        switch (stopRef.getCount())
        {
            case 2:
                type = 2;
                break;
            case 1:
                type = 3;
                break;
            case 0:
                type = 1;
                break;
            default:
                type = 0;
        }

        // firstLeg and lastLeg come from the current and the next section and are independent of
        // legs; each SectionRef is released as soon as TripLeg has copied it.
        SectionRef linkRecord = stopRef.getSection();
        this.firstLeg = new TripLeg(linkRecord);
        linkRecord.release();
        linkRecord = stopRef.getNextSection();
        this.lastLeg = new TripLeg(linkRecord);
        linkRecord.release();
        
        TimeSlot timeSlot = stopRef.getStop();
        // transferCount holds the packed DataConverter.timeToInt value of the stop, not a plain
        // count.
        this.transferCount = DataConverter.timeToInt(timeSlot);
        timeSlot.release();

        this.notices = new ArrayList<String>();
        // Notices are filled first; matchLegs loads legs itself before it matches sections against
        // them.
        addAllEntries(stopRef);

        this.legs = new ArrayList<TripLeg>();
        matchLegs(stopRef);
    }

    public ConnectionDetail(JourneyStops journeyStops, int stop)
    {
        type = 2;
        CodeRef linkRecord = journeyStops.getStop(stop);
        this.firstLeg = new TripLeg(linkRecord);
        linkRecord.release();
        // The local flag decides the side: when valid, via and time become the end platform and
        // end time, otherwise the start ones, and the matching loop below checks only that side.
        boolean reverse = journeyStops.isValid();
        if (reverse)
        {
            firstLeg.setEndPlatform(DataConverter.unwrapText(journeyStops.getVia(stop)));
            TimeSlot timeSlot = journeyStops.getTimeSlot(stop);
            firstLeg.setEndTime(DataConverter.timeToInt(timeSlot));
            timeSlot.release();
        }
        else
        {
            firstLeg.setStartPlatform(DataConverter.unwrapText(journeyStops.getVia(stop)));
            TimeSlot timeSlot = journeyStops.getTimeSlot(stop);
            firstLeg.setStartTime(DataConverter.timeToInt(timeSlot));
            timeSlot.release();
        }

        this.transferCount = 0;
        this.notices = new ArrayList<String>();

        this.legs = new ArrayList<TripLeg>();
        // unwrapText releases each Place after reading its name, so no Place from journeyStops is
        // used again.
        this.fromName = DataConverter.unwrapText(journeyStops.getDestination(stop));
        this.toName = DataConverter.unwrapText(journeyStops.getOrigin(stop));
        Transfer transfer = journeyStops.getTransfer(stop);
        if (transfer.isActive())
        {
            loadLegs(transfer);
        }
        transfer.release();

        // The first leg that matches station and the filled side becomes both firstIndex and
        // lastIndex; with no match both stay -1.
        int legCount = 0;
        for (TripLeg leg : legs)
        {
            if (firstLeg.matches(leg, !reverse, reverse))
            {
                firstIndex = legCount;
                lastIndex = legCount;
                break;
            }
            legCount++;
        }
    }
    
    public ConnectionDetail(RoutePlan routePlan, int direction, boolean arrival)
    {
        type = 2;
        transferCount = 0;
        this.notices = new ArrayList<String>();
        this.legs = new ArrayList<TripLeg>();
        fromName = DataConverter.unwrapText(routePlan.getNearest(direction));
        toName = DataConverter.unwrapText(routePlan.getStopAt(direction));
        Transfer transfer = routePlan.getTransferAt(direction);
        if (transfer.isActive())
        {
            loadLegs(transfer);
        }
        transfer.release();
        
        // All loaded legs are covered; with empty legs firstIndex is 0 but lastIndex is -1 and
        // both firstLeg and lastLeg are null.
        firstIndex = 0;
        firstLeg = legs.isEmpty() ? null : legs.get(firstIndex);
        lastIndex = legs.size() - 1;
        lastLeg = legs.isEmpty() ? null : legs.get(lastIndex);
        // reverse is handed on to every row built by toSections.
        reverse = arrival;
    }

    private void addAllEntries(StopRef stopRef)
    {
        // Keys 0 to 5 are scanned in order; position-0 entries of keys 1, 2 and 3 set names and
        // every other entry becomes a notice.
        int[] cases = new int[] { 0, 1, 2, 3, 4, 5 };

        for (int index = 0; index < cases.length; index++)
        {
            int key = cases[index];

            int entryCount = stopRef.getCountAt(key);
            for (int count = 0; count < entryCount; count++)
            {
                RouteSetRef fare = stopRef.getFareAt(key, count);

                RouteRef route = fare.getRoute();
                String text = DataConverter.unwrapText(route.getNextJourney());
                // The key is passed as search and the counter as position, so only the first entry
                // of a key can set a name.
                addEntry(key, count, DataConverter.unwrapText(route.getJourney()), text);
                fare.release();
            }
        }
    }

    /**
     * Addiert einen Eintrag
     * 
     * @param search
     *            Eintragstyp
     * @param type
     *            Position des Eintrags
     * @param name
     *            Name des Eintrags
     * @param value
     *            Wert des Eintrags
     */
    public void addEntry(int search, int type, String name, String value)
    {
        // Position 0 with search 3, 2 or 1 sets toName, lineName or fromName, even to null;
        // anything else, including position 0 of search 0, 4 or 5, becomes a notice such as "A -
        // B" from name "A" and value "B", and is dropped when either part is null.
        if (type == 0)
        {
            if (search == 3)
            {
                toName = value;
                return;
            }

            if (search == 2)
            {
                this.lineName = value;
                return;
            }

            if (search == 1)
            {
                this.fromName = value;
                return;
            }

        }

        String line = null;
        if ((name != null) && (value != null))
            line = name + " - " + value;

        if (line != null)
        {
            notices.add(line); 
        }
    }

    public int getType()
    {
        return type;
    }

    public int getNoticeCount()
    {
        return notices.size();
    }

    /**
     * Notices keep insertion order; an index outside 0 to getNoticeCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public String getNotice(int wordNumber)
    {
        return notices.get(wordNumber);
    }

    public int getTransferCount()
    {
        return transferCount;
    }

    public String getToName()
    {
        return toName;
    }

    public int getFirstLegEnd()
    {
        // Returns 0 when there is no leg, not the -1 a TripLeg holds for an unset time.
        return firstLeg == null ? 0 : firstLeg.getEndTime();
    }
    
    public int getLastLegStart()
    {
        return lastLeg == null ? 0 : lastLeg.getStartTime();
    }

    public String getFirstLegName()
    {
        // "---" stands in for the name when the leg or its station is missing.
        return (firstLeg != null) && (firstLeg.getStation() != null) ? firstLeg.getStation().getName() : "---";
    }

    public int[] getFirstLegCoords()
    {
        return (firstLeg != null) && (firstLeg.getStation() != null) ? new int[] {firstLeg.getStation().getPosX(), firstLeg.getStation().getPosY()} : null;
    }

    public String getLastLegName()
    {
        return (lastLeg != null) && (lastLeg.getStation() != null) ? lastLeg.getStation().getName() : "---";
    }

    public int[] getLastLegCoords()
    {
        return (lastLeg != null) && (lastLeg.getStation() != null) ? new int[] {lastLeg.getStation().getPosX(), lastLeg.getStation().getPosY()} : null;
    }

    public Vector<int[]> getCoordinates(TripSectionAdapter source, int wordNumber)
    {
        Vector<int[]> ret = new Vector<int[]>();
        // One [posX, posY] pair per leg, in the order of legs.
        for (int index = 0; index < legs.size(); index++)
        {
            LocationItem loc = legs.get(index).getStation();
            ret.add(new int[] {loc.getPosX(), loc.getPosY()});
        }
        return ret;
    }

    public Vector<PageItem> toSections(TalnolorContext host, TripSectionAdapter source, int wordNumber)
    {
        Vector<PageItem> ret = new Vector<PageItem>();

        for (int index = 0; index < legs.size(); index++)
        {
            TripLeg leg = legs.get(index);
            LocationItem loc = leg.getStation();
            // The end platform is used unless it is null or empty; then the start platform is
            // used.
            String platform = leg.getEndPlatform() == null || leg.getEndPlatform().equals("") ? leg.getStartPlatform() : leg.getEndPlatform();
            // Every row carries the same getStartId and getEndId, which index legs with firstIndex
            // and lastIndex; if either is -1, legs.get throws.
            ret.add(TrainStopsScreen.createStopRow(host, loc.parseQueryNumber(), loc.getName(), leg.getStartTime(), leg.getEndTime(), "", "", platform, "", "", getStartId(), getEndId(), source, wordNumber, reverse, false));
        }
        return ret;
    }
    
    /**
     * Appends to legs without clearing them and returns true whether or not the Leg was ready.
     */
    private boolean loadLegs(Transfer routePlan)
    {
        Leg leg = new Leg(routePlan);
        if (leg.isReady())
        {
            int count = leg.getSize();
            for (int index = 0; index < count; index++)
            {
                SectionRef linkRecord = leg.getSegment(index);
                legs.add(new TripLeg(linkRecord));
                linkRecord.release();
            }
        }
        leg.release();
        return true;
    }

    private void matchLegs(StopRef stopRef)
    {
        Transfer routePlan = stopRef.getPlatform();
        if (routePlan.isActive())
            loadLegs(routePlan);
        routePlan.release();

        // getTotal is the number of sections that must match consecutive legs; below 1 both
        // indices stay -1.
        int linkCount = stopRef.getTotal();
        if (linkCount < 1)
            return;

        int stepCount = 0;
        SectionRef record = null;
        for (int index = 0; index < legs.size(); index++)
        {
            if (record == null)
                record = stopRef.getSectionAt(stepCount);
            if (record == null)
                continue;

            TripLeg leg = new TripLeg(record);
            // The first section checks only the end side, the last only the start side, middle
            // ones both; with linkCount 1 only station names are compared. With linkCount 3,
            // sections 0, 1, 2 matching legs 4, 5, 6 give firstIndex 4 and lastIndex 6.
            if (leg.matches(legs.get(index), stepCount > 0, stepCount < (linkCount - 1)))
            {
                stepCount++;

                if (stepCount == 1)
                    firstIndex = index;

                if (stepCount == linkCount)
                {
                    lastIndex = index;
                    record.release();
                    break;
                }
            }
            else
            {
                // A mismatch restarts at section 0 with the leg after the run start, so the failing
                // leg is tried again as a run start. If the legs end mid-run, firstIndex keeps the
                // run start while lastIndex stays -1.
                if (stepCount > 0)
                    index = firstIndex;
                lastIndex = -1;
                firstIndex = -1;
                stepCount = 0;
            }

            // Releasing and clearing record makes the next iteration fetch the section for the new
            // stepCount; the completed-run path releases it before breaking.
            record.release();
            record = null;
        }
        
    }

    public String getStartName()
    {
        // The start name is the end platform of the first marked leg and the end name the start
        // platform of the last one; both need valid indices.
        return legs.get(firstIndex).getEndPlatform();
    }

    public String getEndName()
    {
        return legs.get(lastIndex).getStartPlatform();
    }

    public int getStartId()
    {
        return legs.get(firstIndex).getStation().parseQueryNumber();
    }

    public int getEndId()
    {
        return legs.get(lastIndex).getStation().parseQueryNumber();
    }

    public String getLineName()
    {
        return lineName;
    }

    public String getFromName()
    {
        // An unset or empty fromName falls back to the last leg's station name, or "---".
        return fromName == null || fromName.equals("") ? getLastLegName() : fromName;
    }

    public int getFirstIndex()
    {        
        return firstIndex;
    }

    public int getLastIndex()
    {        
        return lastIndex;
    }

}
