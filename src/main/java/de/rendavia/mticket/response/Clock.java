package de.rendavia.mticket.response;

import java.util.Calendar;

/**
 * Source of the current time for DateTimeUtil. The shared instance reads the system clock.
 */
public abstract class Clock {
    private static final Clock instance = new SystemClockProvider();

    public static Clock getInstance() {
        return instance;
    }

    public abstract long getCurrentTimeMillis();

    public abstract Calendar getCalendar();
}
