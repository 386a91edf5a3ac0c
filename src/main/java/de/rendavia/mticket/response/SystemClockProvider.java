/*
 * Supplies the current time and calendar from the system clock for Clock users.
 */
package de.rendavia.mticket.response;

import java.util.Calendar;

public class SystemClockProvider extends Clock {
    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public Calendar getCalendar() {
        return Calendar.getInstance();
    }
}
