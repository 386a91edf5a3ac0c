/*
 * Converts native time, date, text and location references to and from plain ints, strings and
 * LocationItem objects.
 */
package de.rendavia.mticket.response;

public class DataConverter
{

    public static int dateToInt(TimeRef time)
    {
        // Field 2 is stored minus one here and readDate adds one back, so the two stay symmetric.
        DateTimeUtil increment = new DateTimeUtil();
        increment.setField(5, time.getHour());
        increment.setField(2, time.getMinute() - 1);
        increment.setField(1, time.getSecond());
        return increment.getDosDate();
    }

    public static int timeToInt(TimeSlot timeSlot)
    {
        // Start 8, end 30 and duration 1 give 800 + 30 + 2400 = 3230; a null slot gives -1.
        return timeSlot != null ? timeSlot.getStart() * 100 + 
                                  timeSlot.getEnd() + 
                                  timeSlot.getDuration() * 2400 : - 1;
    }

    public static String unwrapText(Place place)
    {
        // The Place is released after its name is read, so callers must not use it afterwards.
        String msg = place.getName(-2);
        place.release();
        return msg;
    }

    public static Place wrapText(String msg)
    {
        return new Place(msg, -2);
    }

    public static TimeRef readDate(DateTimeUtil dateTime)
    {
        long date = (long) (dateTime.getField(5) * 1000000) + (dateTime.getField(2) + 1) * 10000 +
                dateTime.getField(1);
        return new TimeRef(date);
    }

    public static TimeSlot readTime(DateTimeUtil dateTime)
    {
        return new TimeSlot(dateTime.getHourMinuteValue() * 100);
    }



    public static CodeRef toRecord(LocationItem item)
    {
        // Only type 1 items convert, and fromRecord sets type 1, so a converted record converts
        // back.
        if (item.getType() == 1)
            return new CodeRef(item.parseQueryNumber());
        else
            return null;
    }

    public static LocationItem fromRecord(CodeRef linkRecord)
    {
        LocationItem station = new LocationItem(unwrapText(linkRecord.getJourney()), (int)linkRecord.getDistance(), (int)linkRecord.getCode(), (int)linkRecord.getIndex());
        station.setType(1);
        return station;
    }

}
