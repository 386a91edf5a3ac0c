/*
 * Turns a calendar's time into the three hand values of a clock view, then marks its bounds dirty,
 * refreshes its content description and requests a redraw.
 */
package de.rendavia.mticket.response;

import de.rendavia.mobileshop.ticketmanager.view.clock.BaseClock;

import java.util.Calendar;

public class ClockTickRunnable implements Runnable {
    final BaseClock clock;
    final Calendar calendar;

    public ClockTickRunnable(BaseClock clock, Calendar calendar) {
        this.clock = clock;
        this.calendar = calendar;
    }

    public void run() {
        // Calendar.HOUR is the 12-hour field, 0 to 11.
        int hours = calendar.get(Calendar.HOUR);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        BaseClock.setSecondsAngle(clock, seconds);
        // The minute value is recomputed only at second 0, or while it is still 0 as on a first
        // tick; at second 0 the added fraction is 0.
        if (seconds == 0 || BaseClock.getMinutesAngle(clock) == 0) {
            BaseClock.setMinutesAngle(clock, minutes + seconds / 60f);
        }
        // Example: at 3:30 with minute value 30, the hour value is 3 + 30/60 = 3.5.
        BaseClock.setHoursAngle(clock, hours + BaseClock.getMinutesAngle(clock) / 60f);

        BaseClock.setBoundsDirty(clock, true);

        BaseClock.updateContentDescription(clock, calendar);

        clock.invalidate();
    }
}
