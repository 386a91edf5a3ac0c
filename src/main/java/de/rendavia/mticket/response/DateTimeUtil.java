/*
 * Holds one point in time as a millisecond count of local wall-clock time from 1970-01-01,
 * measured as if that local time were UTC, and converts it to and from calendar fields, text forms
 * and a day count that starts in 1980. Fields and milliseconds are kept in sync lazily through
 * three flags: setField edits the field array and marks the count stale, getField and getUtcMillis
 * rebuild whichever side is stale, and setMillis drops the fields. Every static parser starts from
 * a fresh instance at the current time and overwrites only the fields it reads, so the other
 * fields keep the current values. The default zone's offset is cached statically per hour and
 * added when an instance is made from the clock.
 */
package de.rendavia.mticket.response;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeUtil {
    /**
     * Days before the first of each month in a common year, indexed by zero-based month; for
     * example index 2 (March) is 31 + 28 = 59. Each user of the table adds the leap day itself.
     */
    private static final int[] DAYS_BEFORE_MONTH = {
        0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334
    };

    private static long cachedZoneKey = 0; 
    private static long cachedZoneOffset = 0;
    /**
     * Offset of the default zone in milliseconds, valid for the epoch hour stored in zoneHourKey;
     * getZoneOffsetMillis refreshes both together.
     */
    private static long zoneOffsetCache = 0;
    private static long zoneHourKey = 0;

    private static final String DEFAULT_SCHEDULE = null;

    /**
     * Local wall-clock time in milliseconds since 1970-01-01, counted as though local time were
     * UTC; the zone offset is added when an instance is made from the clock or a Date, and only
     * getLocalMillis subtracts it again.
     */
    private long millis;

    // 0 day, 1 month, 2 year, 3 hour, 4 minute, 5 second, 6 millisecond, 7 day of week
    private int[] fields = null;

    /**
     * fieldsComputed says the array holds values at all, and fieldsValid says they match millis.
     * setField leaves computed true but valid false, which getField reads as "rebuild millis from
     * the fields, then refresh the fields".
     */
    private boolean fieldsValid = false;
    private boolean fieldsComputed = false;
    /**
     * False after setField until computeMillis folds the edited fields back into millis.
     */
    private boolean millisValid = true;

    public DateTimeUtil() {
        // Shifts the current time into local wall-clock time, so the fields of a fresh instance
        // show the local date and hour.
        millis = Clock.getInstance().getCurrentTimeMillis() + getZoneOffsetMillis() + cachedZoneOffset;

        if (DEFAULT_SCHEDULE != null) {
            // string ist im Format yyyy-MM-dd hh:mm:ss
            String[] schedule = StringUtils.split(DEFAULT_SCHEDULE, " ");
            String[] scheduleDate = StringUtils.split(schedule[0], "-");

            int year = Integer.parseInt(scheduleDate[0]);
            int day = Integer.parseInt(scheduleDate[2]);
            if (year < 1000) {
                throw new RuntimeException();
            }

            setField(Calendar.YEAR, year);
            setField(Calendar.DAY_OF_MONTH, day);
            setField(Calendar.MONTH, Integer.parseInt(scheduleDate[1]) - 1);

            String[] scheduleTime = StringUtils.split(schedule[1], ":");
            setField(Calendar.HOUR_OF_DAY, Integer.parseInt(scheduleTime[0]));
            setField(Calendar.MINUTE, Integer.parseInt(scheduleTime[1]));

            if (scheduleTime.length > 2) {
                setField(Calendar.SECOND, Integer.parseInt(scheduleTime[2]));
            } else {
                setField(Calendar.SECOND, 0);
            }
        }
    }

    /**
     * Copies only the millisecond value; getUtcMillis first folds any pending field edits of the
     * other instance into it.
     */
    public DateTimeUtil(DateTimeUtil other) {
        this.millis = other.getUtcMillis();
    }

    /**
     * Date.getTimezoneOffset returns the minutes to add to local time to reach UTC, for example
     * -60 in a zone one hour east of UTC; subtracting -3600000 then moves the instant onto local
     * wall-clock time, as this class stores it.
     */
    public DateTimeUtil(Date date) {
        int offset = date.getTimezoneOffset() * 60000;
        this.millis = date.getTime() - offset;
    }

    private static long getZoneOffsetMillis() {
        long now = Clock.getInstance().getCurrentTimeMillis(); 
        
        // now / 3600000 changes once per hour, and only then is the zone asked again, so the
        // offset is recomputed at most once per epoch hour and a daylight-saving change is picked
        // up at the next hour change.
        if (zoneHourKey != now / (1000 * 3600)) {
            zoneHourKey = now / (1000 * 3600);

            Calendar day = Clock.getInstance().getCalendar();

            TimeZone timeZone = TimeZone.getDefault();
            int year = day.get(Calendar.YEAR);
            int month = day.get(Calendar.MONTH);
            int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);

            // The millisecond-of-day argument to TimeZone.getOffset is built from the hour and
            // minute only.
            int time = day.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
            time += day.get(Calendar.MINUTE) * 60 * 1000;

            zoneOffsetCache = timeZone.getOffset(GregorianCalendar.AD, year, month,
                    dayOfMonth, dayOfWeek, time);
        }
        return zoneOffsetCache;
    }

    /**
     * Splits millis into the eight fields with plain arithmetic rather than Calendar: it counts
     * whole days from 1968-01-01, peels off years of 366 or 365 days, then looks up the month in
     * DAYS_BEFORE_MONTH.
     */
    private void computeFields() {
        if (fields == null) {
            fields = new int[8];
        }

        // Negative counts are clamped to 0, so any earlier value reads as 1970-01-01 00:00:00.000.
        if (millis < 0) {
            millis = 0;
        }

        int jetzt = (int) (millis / 60000);
        // 1052640 minutes is 731 days, the length of 1968 and 1969, and the extra 1440 makes the
        // count one-based; at millis 0 this gives (1052640 + 1440 + 0) / 1440 = 732, with
        // 1968-01-01 as day 1.
        int julianDays = (1052640 + 1440 + jetzt) / 1440;

        // Day 732 gives 732 % 7 + 1 = 5, the Calendar.THURSDAY value, so the result follows
        // Calendar's numbering with Sunday as 1.
        int dayOfWeek = (julianDays) % 7 + 1;

        int year = 366;
        int y = 0;

        // Starts at 1968, a leap year, and treats every year divisible by four from there as leap,
        // with no century rule. Trace for day 732: subtracting 366 leaves y = 1 and 366 days,
        // subtracting 365 leaves y = 2 and 1 day, and the loop stops, giving 1970, day 1.
        while (julianDays > year) {
            y++;
            julianDays -= year;

            if (y % 4 == 0) {
                year = 366;
            } else {
                year = 365;
            }
        }
        boolean isLeap = false;
        // From day 60 of a leap year, the day number is moved down one so the common-year table
        // applies. Day 60 (29 February) becomes 59, which the table places in February, and is
        // restored to 60 below, giving 60 - 31 = 29. Day 61 becomes 60, lands in March and gives
        // the 1st.
        if ((y % 4 == 0) && (julianDays >= 60)) {
            julianDays--;
            isLeap = true;
        }

        int month = 11;
        // Picks the last month whose days-before count is below the day number; January is reached
        // when the loop runs out, because its entry is 0.
        while (month > 0) {
            if (DAYS_BEFORE_MONTH[month] < julianDays) {
                break;
            }
            month--;
        }
        if (isLeap && julianDays == 59) {
            julianDays++;
        }
        julianDays = julianDays - DAYS_BEFORE_MONTH[month];

        fields[2] = y + 1968;
        // The month is stored zero-based, like Calendar.MONTH.
        fields[1] = month + 1 - 1;
        fields[0] = julianDays;
        // Hour and minute come from the whole-minute count, and seconds and milliseconds come from
        // millis itself.
        fields[3] = jetzt % 1440 / 60;
        fields[4] = jetzt % 60;
        fields[5] = (int) ((millis % 60000) / 1000);
        fields[6] = (int) (millis % 1000);
        fields[7] = dayOfWeek;

        fieldsComputed = true;
        fieldsValid = true;
    }

    /**
     * Rebuilds millis from the year, month and day, the reverse of computeFields, then adds the
     * time of day. Values out of range are summed rather than rejected, so day 32 of January gives
     * the same count as 1 February, and getField then normalises them. The month must be 0 to 11
     * because it indexes DAYS_BEFORE_MONTH, and fields[7] is not read, so setting the day of week
     * has no effect.
     */
    private void computeMillis() {
        int jetzt = fields[0];
        int julianDays = fields[1] + 1;
        int y;
        int year = fields[2];
        // Years before 1970 are replaced by 1970.
        if (year < 1970) {
            y = 1970;
        } else {
            y = year;
        }
        y -= 1968;

        julianDays--;
        // Days from 1968-01-01 to the start of the year: each year adds 365, and (y + 3) / 4
        // counts the leap years already passed (1968, 1972, ...). For 1970, y = 2 gives 730 + 1 =
        // 731.
        int dayCount = y * 365 + (y + 3) / 4;
        dayCount += DAYS_BEFORE_MONTH[julianDays];

        boolean isLeap = false;
        // The leap day counts only once the month is past February, that is, index above 1.
        if (julianDays > 1) {
            isLeap = ((y % 4) == 0);
        }
        if (isLeap) {
            dayCount++;
        }
        dayCount += jetzt;
        dayCount *= 1440;
        // Removes the same 732-day base that computeFields adds, so 1970-01-01 gives 732 * 1440 -
        // 1054080 = 0 minutes.
        dayCount -= 1052640 + 1440;

        dayCount += fields[3] * 60;
        dayCount += fields[4];

        // The count of minutes stays an int until this multiplication widens it to long.
        millis = dayCount * 60000L + fields[5] * 1000L + fields[6];
        millisValid = true;

    }

    /**
     * Maps Calendar field constants to slots of the fields array; any constant not listed falls
     * back to slot 6, the millisecond.
     */
    private int fieldIndex(int index) {
        int result = 6;

        if (index == Calendar.YEAR) {
            result = 2;
        }
        if (index == Calendar.MONTH) {
            result = 1;
        }
        if (index == Calendar.DAY_OF_MONTH) {
            result = 0;
        }
        if (index == Calendar.HOUR_OF_DAY) {
            result = 3;
        }
        if (index == Calendar.MINUTE) {
            result = 4;
        }
        if (index == Calendar.SECOND) {
            result = 5;
        }
        if (index == Calendar.MILLISECOND) {
            result = 6;
        }
        if (index == Calendar.DAY_OF_WEEK) {
            result = 7;
        }

        return result;
    }

    /**
     * Fills the array from millis first if it has never been computed, so fields that are not set
     * keep the current value rather than 0; the edited state is then flagged for getField and
     * getUtcMillis.
     */
    public void setField(int index, int value) {
        index = fieldIndex(index);

        if (!fieldsComputed) {
            computeFields();
        }
        fields[index] = value;
        fieldsValid = false;
        fieldsComputed = true;
        millisValid = false;
    }

    public int getField(int index) {
        index = fieldIndex(index);

        // Pending edits are folded into millis and read back, which normalises values such as day
        // 32 and refreshes the day of week.
        if (fieldsComputed && !fieldsValid) {
            computeMillis();
            computeFields();
        } else {
            if (!fieldsComputed) {
                computeFields();
            }
        }
        return fields[index];
    }

    public long getUtcMillis() {
        if (!millisValid) {
            computeMillis();
        }

        return millis;
    }

    /**
     * Turns the stored wall-clock value into a real epoch instant by subtracting the default
     * zone's offset for the stored date and time; a stored 12:00 in a zone at UTC+1 gives an
     * offset of 3600000 and a result at 11:00 UTC. The day of week from getField uses the
     * Sunday-as-1 numbering that getOffset expects.
     */
    public long getLocalMillis() {
        TimeZone timeZone = TimeZone.getDefault();

        long year = this.getField(Calendar.YEAR);
        long month = this.getField(Calendar.MONTH);
        long day = this.getField(Calendar.DAY_OF_MONTH);
        long weekDay = this.getField(Calendar.DAY_OF_WEEK);
        long timeOfDay = this.getField(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        timeOfDay += this.getField(Calendar.MINUTE) * 60 * 1000;

        long zoneOffset = timeZone.getOffset(GregorianCalendar.AD, (int) year, (int) month,
                (int) day, (int) weekDay, (int) (timeOfDay));

        return getUtcMillis() - zoneOffset;
    }

    /**
     * Minutes of the stored wall-clock value, not of the UTC instant, truncated and narrowed to
     * int.
     */
    public int getEpochMinutes() {
        return ((int) (getUtcMillis() / (1000 * 60)));
    }

    /**
     * The value is taken on the same wall-clock-as-UTC scale as millis; the field array is dropped
     * and rebuilt on the next getField.
     */
    public void setMillis(long millis) {
        this.millis = millis;
        fieldsValid = false;
        fieldsComputed = false;
        millisValid = true;
    }

    /**
     * Goes through getLocalMillis, so the Date, shown in the default zone, reads the same
     * wall-clock time as the fields.
     */
    public Date toDate() {
        return new java.util.Date(getLocalMillis());
    }

    /**
     * Builds yyyy-MM-dd with the month and day padded to two digits; the year is written unpadded.
     */
    public String toDateString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.getField(Calendar.YEAR));

        buffer.append("-");
        int month = this.getField(Calendar.MONTH) + 1;
        if (month < 10) {
            buffer.append("0");
        }
        buffer.append(month);

        buffer.append("-");

        int day = this.getField(Calendar.DAY_OF_MONTH);
        if (day < 10) {
            buffer.append("0");
        }
        buffer.append(day);
        return buffer.toString();
    }

    /**
     * Builds HH:mm, leaving out the seconds.
     */
    public String toTimeString() {
        StringBuffer buffer = new StringBuffer();
        int hour = this.getField(Calendar.HOUR_OF_DAY);
        if (hour < 10) {
            buffer.append("0");
        }
        buffer.append(hour);

        buffer.append(":");
        int minute = this.getField(Calendar.MINUTE);
        if (minute < 10) {
            buffer.append("0");
        }
        buffer.append(minute);

        return buffer.toString();
    }

    /**
     * Counts days with 1980-01-01 as day 1, using the same four-year leap rule; any date before
     * 1980 gives 0. For 1 March 1980 the sum is 0 for the years, plus 59 days before March, plus 1
     * for the leap day, plus the day 1, which gives 61; fromDosDays turns 61 back into that date.
     */
    public int getDosDate() {
        int day = this.getField(Calendar.DAY_OF_MONTH);
        int month = this.getField(Calendar.MONTH) + 1;
        int year = this.getField(Calendar.YEAR);
        if (year < 1980) {
            return 0;
        }

        year -= 1980;
        // (year + 3) / 4 counts the leap years passed since 1980, which is itself a leap year.
        int julianDays = year * 365 + ((year + 3) / 4);
        julianDays += DAYS_BEFORE_MONTH[month - 1];

        boolean isLeap = (month > 2) && ((year % 4) == 0);
        if (isLeap) {
            julianDays++;
        }

        julianDays += day;
        return julianDays;
    }

    /**
     * Encodes the time as hour * 100 + minute, so 14:05 gives 1405, the form that fromDaysAndHhmm
     * reads.
     */
    public int getHourMinuteValue() {
        int hhmm = 0;

        hhmm = this.getField(Calendar.HOUR_OF_DAY) * 100 + this.getField(Calendar.MINUTE);

        return hhmm;
    }

    /**
     * Builds yyyyMMddHHmm with month, day, hour and minute each padded to two digits.
     */
    public String toCompactString() {

        String dateString = this.getField(Calendar.YEAR) + "";
        dateString += this.getField(Calendar.MONTH) + 1 < 10 ? "0" + (this.getField(Calendar.MONTH) + 1)
                : "" + (this.getField(Calendar.MONTH) + 1);
        dateString += this.getField(Calendar.DAY_OF_MONTH) < 10 ? "0"
                + this.getField(Calendar.DAY_OF_MONTH) : "" + this.getField(Calendar.DAY_OF_MONTH);
        dateString += this.getField(Calendar.HOUR_OF_DAY) < 10 ? "0"
                + this.getField(Calendar.HOUR_OF_DAY) : "" + this.getField(Calendar.HOUR_OF_DAY);
        dateString += this.getField(Calendar.MINUTE) < 10 ? "0"
                + this.getField(Calendar.MINUTE) : "" + this.getField(Calendar.MINUTE);

        return dateString;
    }

    /**
     * DATE_REFORMAT set to exactly "yes" selects yyyy-MM-dd; a missing key or any other value
     * gives dd.MM.yyyy. parseDate reads the same key to choose its field order.
     */
    public String formatDate(TalnolorContext context) {
        StringBuffer buffer = new StringBuffer();
        if (context.getConfig().hasKey("DATE_REFORMAT")
                && context.getConfig().getValue("DATE_REFORMAT").equals("yes")) {
            buffer.append(this.getField(Calendar.YEAR));

            buffer.append("-");
            int month = this.getField(Calendar.MONTH) + 1;
            if (month < 10) {
                buffer.append("0");
            }
            buffer.append(month);

            buffer.append("-");

            int day = this.getField(Calendar.DAY_OF_MONTH);
            if (day < 10) {
                buffer.append("0");
            }
            buffer.append(day);
        } else {
            int day = this.getField(Calendar.DAY_OF_MONTH);
            if (day < 10) {
                buffer.append("0");
            }
            buffer.append(day);

            buffer.append(".");

            int month = this.getField(Calendar.MONTH) + 1;
            if (month < 10) {
                buffer.append("0");
            }
            buffer.append(month);

            buffer.append(".");
            buffer.append(this.getField(Calendar.YEAR));
        }

        return buffer.toString();
    }

    /**
     * Returns the current time plus an amount written as a number followed by m, h or d, so "2h"
     * adds 120 minutes and "3d" adds 4320. If no unit letter follows at least one character, the
     * default of 5 minutes is used. The checks run in the order m, h, d, and each match overwrites
     * the earlier result.
     */
    public static DateTimeUtil addDuration(String string) {
        DateTimeUtil dateTime = new DateTimeUtil();

        int minutes = 5;

        int pos = string.indexOf("m");
        if (pos > 0) {
            minutes = Integer.parseInt(string.substring(0, pos));
        }

        pos = string.indexOf("h");
        if (pos > 0) {
            minutes = Integer.parseInt(string.substring(0, pos)) * 60;
        }

        pos = string.indexOf("d");
        if (pos > 0) {
            minutes = Integer.parseInt(string.substring(0, pos)) * 60 * 24;
        }

        dateTime.setMillis(dateTime.getUtcMillis() + (minutes * 60 * 1000L));

        return dateTime;
    }

    /**
     * Reads day, month and year separated by '-', '/' or '.', preferring them in that order; the
     * time of day stays at the current time. The field order follows DATE_REFORMAT as in
     * formatDate, and a year below 2000 has 2000 added, so "24" becomes 2024.
     */
    public static DateTimeUtil parseDate(TalnolorContext context, String string) {
        DateTimeUtil dateTime = new DateTimeUtil();

        String delimiter = ".";
        if (string.indexOf("-") != -1) {
            delimiter = "-";
        } else if (string.indexOf("/") != -1) {
            delimiter = "/";
        }

        String[] dateParts;
        int toInt;
        if (context.getConfig().hasKey("DATE_REFORMAT")
                && context.getConfig().getValue("DATE_REFORMAT").equals("yes")) {
            dateParts = StringUtils.split(string, delimiter);
            dateTime.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[2]));
            dateTime.setField(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            toInt = Integer.parseInt(dateParts[0]);
            if (toInt < 2000) {
                toInt += 2000;
            }
            dateTime.setField(Calendar.YEAR, toInt);
        } else {
            dateParts = StringUtils.split(string, delimiter);
            dateTime.setField(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
            dateTime.setField(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            toInt = Integer.parseInt(dateParts[2]);
            if (toInt < 2000) {
                toInt += 2000;
            }
            dateTime.setField(Calendar.YEAR, toInt);
        }

        return dateTime;
    }

    /**
     * Sets hour and minute from an H:mm text; seconds and milliseconds keep the current-time
     * values that parseDate started from.
     */
    public static DateTimeUtil parseDateTime(TalnolorContext context, String datum, String time) {
        DateTimeUtil date = parseDate(context, datum);

        String[] timeParts = StringUtils.split(time, ":");
        date.setField(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
        date.setField(Calendar.MINUTE, Integer.parseInt(timeParts[1]));

        return date;
    }

    /**
     * Parses yyyy-MM-dd with an optional T and hh:mm or hh:mm:ss. A zone suffix after '+' or '-'
     * is cut off and not applied, so the fields keep the clock time written in the text. Without a
     * T, the time of day stays at the current time.
     */
    public static DateTimeUtil parseIso8601(String string) {
        DateTimeUtil dateTime = new DateTimeUtil();

        int timePos = string.indexOf("T");
        if (timePos != -1) {
            String date = string.substring(0, timePos);
            String time = string.substring(timePos + 1);

            int zoneStart = time.indexOf("+");
            if (zoneStart != -1) {
                time = time.substring(0, zoneStart);
            }
            zoneStart = time.indexOf("-");
            if (zoneStart != -1) {
                time = time.substring(0, zoneStart);
            }

            String[] timeParts = StringUtils.split(time, ":");

            int hour = Integer.parseInt(timeParts[0]);
            if ((hour < 0) || (hour > 23)) {
                throw new RuntimeException("ISO 8601 hour malformed");
            }

            int minute = Integer.parseInt(timeParts[1]);
            if ((minute < 0) || (minute > 59)) {
                throw new RuntimeException("ISO 8601 minute malformed");
            }

            int second = 0;
            if (timeParts.length > 2) {
                second = Integer.parseInt(timeParts[2]);
                if ((second < 0) || (second > 59)) {
                    throw new RuntimeException("ISO 8601 second malformed");
                }
            }

            dateTime.setField(Calendar.HOUR_OF_DAY, hour);
            dateTime.setField(Calendar.MINUTE, minute);
            dateTime.setField(Calendar.SECOND, second);

            string = date;
        }

        String[] dateParts = StringUtils.split(string, "-");

        int year = Integer.parseInt(dateParts[0]);
        int month = Integer.parseInt(dateParts[1]);
        int day = Integer.parseInt(dateParts[2]);
        // A year not written with four digits is taken as two-digit and moved into the 2000s.
        if (dateParts[0].length() != 4) {
            year += 2000;
        }

        if (year < 1000) {
            throw new RuntimeException("ISO 8601 year malformed");
        }

        if ((month < 1) || (month > 12)) {
            throw new RuntimeException("ISO 8601 month malformed");
        }

        // The day is checked only against 1..31; a day past the end of its month rolls into the
        // next month when getField normalises the fields.
        if ((day < 1) || (day > 31)) {
            throw new RuntimeException("ISO 8601 day malformed");
        }

        dateTime.setField(Calendar.YEAR, year);
        dateTime.setField(Calendar.MONTH, month - 1);
        dateTime.setField(Calendar.DAY_OF_MONTH, day);

        return dateTime;
    }

    /**
     * minutes is an hhmm value as produced by getHourMinuteValue and may reach past midnight in
     * steps of 2400: 2530 adds one day and sets 01:30.
     */
    public static DateTimeUtil fromDaysAndHhmm(int days, int minutes) {
        days += minutes / 2400;
        DateTimeUtil dateTime = fromDosDays(days);

        dateTime.setField(Calendar.HOUR_OF_DAY, (minutes % 2400) / 100);
        dateTime.setField(Calendar.MINUTE, minutes % 100);
        dateTime.setField(Calendar.SECOND, 0);
        dateTime.setField(Calendar.MILLISECOND, 0);

        return dateTime;
    }

    /**
     * Reverses getDosDate with the same year-peeling and leap-day shift as computeFields, but
     * counted from 1980; the time of day is taken from the current time.
     */
    public static DateTimeUtil fromDosDays(int days) {
        int julianDays = days;

        int year = 366;
        int y = 0;

        while (julianDays > year) {
            y++;
            julianDays -= year;

            if (y % 4 == 0) {
                year = 366;
            } else {
                year = 365;
            }
        }
        boolean isLeap = false;
        if ((y % 4 == 0) && (julianDays >= 60)) {
            julianDays--;
            isLeap = true;
        }

        int month = 11;
        while (month > 0) {
            if (DAYS_BEFORE_MONTH[month] < julianDays) {
                break;
            }
            month--;
        }
        if (isLeap && julianDays == 59) {
            julianDays++;
        }
        julianDays = julianDays - DAYS_BEFORE_MONTH[month];

        DateTimeUtil dateTime = new DateTimeUtil();
        dateTime.setField(Calendar.DAY_OF_MONTH, julianDays);
        dateTime.setField(Calendar.MONTH, month + 1 - 1);
        dateTime.setField(Calendar.YEAR, y + 1980);
        return dateTime;
    }

    /**
     * Parses the form "Day, DD Mon YYYY HH:MM:SS zone" by cutting each part at the next space or
     * colon. The month must be one of the twelve English three-letter names in exact case. Text
     * after the seconds is ignored and no offset is applied. It returns null for null or empty
     * input, a missing separator, an unknown month, or any exception while parsing.
     */
    public static DateTimeUtil parseHttpDate(String httpDateString) {
        int pos = 0;

        if ((httpDateString == null) || (httpDateString.length() == 0)) {
            return null;
        }
        
        try {

            DateTimeUtil result = new DateTimeUtil();

            // Character code 44 is the comma; if there is no comma, parsing starts at index 0.
            int commaPos = httpDateString.indexOf(44);
            if (commaPos != -1) {
                pos = commaPos + 1;
            }
            while (((pos + 1) < httpDateString.length()) && httpDateString.charAt(pos) == ' ') {
                pos++;
            }

            // DATE
            int posEnd = httpDateString.indexOf(' ', pos);
            if (posEnd == -1) {
                return null;
            }
            int dayOfMonth = Integer.parseInt(httpDateString.substring(pos, posEnd));
            result.setField(Calendar.DAY_OF_MONTH, dayOfMonth);
            pos = posEnd;

            // MONTH
            posEnd = httpDateString.indexOf(' ', pos + 1);
            if (posEnd == -1) {
                return null;
            }
            String monthString = httpDateString.substring(pos + 1, posEnd);
            pos = posEnd;
            if (monthString.equals("Jan")) {
                result.setField(Calendar.MONTH, 0);
            } else if (monthString.equals("Feb")) {
                result.setField(Calendar.MONTH, 1);
            } else if (monthString.equals("Mar")) {
                result.setField(Calendar.MONTH, 2);
            } else if (monthString.equals("Apr")) {
                result.setField(Calendar.MONTH, 3);
            } else if (monthString.equals("May")) {
                result.setField(Calendar.MONTH, 4);
            } else if (monthString.equals("Jun")) {
                result.setField(Calendar.MONTH, 5);
            } else if (monthString.equals("Jul")) {
                result.setField(Calendar.MONTH, 6);
            } else if (monthString.equals("Aug")) {
                result.setField(Calendar.MONTH, 7);
            } else if (monthString.equals("Sep")) {
                result.setField(Calendar.MONTH, 8);
            } else if (monthString.equals("Oct")) {
                result.setField(Calendar.MONTH, 9);
            } else if (monthString.equals("Nov")) {
                result.setField(Calendar.MONTH, 10);
            } else if (monthString.equals("Dec")) {
                result.setField(Calendar.MONTH, 11);
            } else {
                return null;
            }

            // YEAR
            posEnd = httpDateString.indexOf(' ', pos + 1);
            if (posEnd == -1) {
                return null;
            }
            int year = Integer.parseInt(httpDateString.substring(pos + 1, posEnd));
            result.setField(Calendar.YEAR, year);
            pos = posEnd;

            // hour
            posEnd = httpDateString.indexOf(':', pos + 1);
            if (posEnd == -1) {
                return null;
            }
            int hour = Integer.parseInt(httpDateString.substring(pos + 1, posEnd));
            result.setField(Calendar.HOUR_OF_DAY, hour);
            pos = posEnd;

            // minute
            posEnd = httpDateString.indexOf(':', pos + 1);
            if (posEnd == -1) {
                return null;
            }
            int minute = Integer.parseInt(httpDateString.substring(pos + 1, posEnd));
            result.setField(Calendar.MINUTE, minute);
            pos = posEnd;
            // second
            posEnd = httpDateString.indexOf(' ', pos + 1);
            if (posEnd == -1) {
                // The seconds may end the string, so a missing trailing space is accepted here.
                posEnd = httpDateString.length();
            }
            int second = Integer.parseInt(httpDateString.substring(pos + 1, posEnd));
            result.setField(Calendar.SECOND, second);
            result.setField(Calendar.MILLISECOND, 0);

            return result;
        } catch (Exception ex) {
            return null;
        }
        
    }
}
