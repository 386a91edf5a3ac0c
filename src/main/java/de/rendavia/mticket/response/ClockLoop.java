/*
 * Background loop that pushes the clock's calendar to the clock view about once per second and
 * advances that calendar by one second after each sleep, until the thread is interrupted.
 */
package de.rendavia.mticket.response;

import de.rendavia.mobileshop.ticketmanager.view.clock.BaseClock;

import java.util.Calendar;

public class ClockLoop implements Runnable {
    final BaseClock clock;

    public ClockLoop(BaseClock clock) {
        this.clock = clock;
    }

    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            // Restoring the interrupt flag in the handler makes the while condition false and ends
            // the loop; any other exception is ignored and the loop goes on.
            try {
                // The same Calendar object from the clock is displayed and then advanced, so the
                // change shows on the next pass.
                clock.updateTime(BaseClock.getTime(this.clock));
                Thread.sleep(1000);
                BaseClock.getTime(this.clock).add(Calendar.SECOND, 1);

            } catch (InterruptedException e) {
                // ending the thread
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // 		do nothing
            }
        }
    }

}
