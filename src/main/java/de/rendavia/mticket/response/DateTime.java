package de.rendavia.mticket.response;

/**
 * DateTimeUtil as the timetable screens read it: the date as a day number (first day of 1980 is
 * 1), the time as hhmm, and getTimeMillis as the real instant.
 */
public class DateTime extends DateTimeUtil {

    public DateTime() {
    }

    private DateTime(DateTimeUtil other) {
        super(other);
    }

    /**
     * hhmm values of 2400 and above move to the following days, as in fromDaysAndHhmm.
     */
    public static DateTime fromTime(int dayNumber, int hhmm) {
        return new DateTime(fromDaysAndHhmm(dayNumber, hhmm));
    }

    /**
     * The time of day stays the current one.
     */
    public static DateTime fromDayNumber(int dayNumber) {
        return new DateTime(fromDosDays(dayNumber));
    }

    public static DateTime addDuration(String duration) {
        return new DateTime(DateTimeUtil.addDuration(duration));
    }

    /**
     * Reads yyyy-MM-dd[THH:mm[:ss]] as parseIso8601 does.
     */
    public static DateTime parse(String text) {
        return new DateTime(parseIso8601(text));
    }

    /**
     * field is a Calendar constant, as for getField.
     */
    public int get(int field) {
        return getField(field);
    }

    public void set(int field, int value) {
        setField(field, value);
    }

    public int getDate() {
        return getDosDate();
    }

    public int getDayValue() {
        return getDosDate();
    }

    /**
     * 13:45 gives 1345.
     */
    public int getTime() {
        return getHourMinuteValue();
    }

    public long getTimeMillis() {
        return getLocalMillis();
    }

    public long getMillis() {
        return getLocalMillis();
    }

    public long getTimestamp() {
        return getLocalMillis();
    }
}
