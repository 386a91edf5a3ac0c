/*
 * Counts down to a fixed end time. updateElapsedTime stores end minus now, and the base class uses
 * that value both to pick the text template and to fill it in. isFinished turns true once the
 * clock reaches the end time.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;

import de.rendavia.mticket.model.ticket.TicketHeaderContentCountDown;

public class CountDownView extends CountView {

    private long endTimeMillis;

    /**
     * Stays -1 until the first updateElapsedTime.
     */
    private long remainingMillis = -1;


    public CountDownView(Context context, TicketHeaderContentCountDown parsedContent, long endTimeMillis) {
        super(context, parsedContent);
        this.endTimeMillis = endTimeMillis;
    }

    @Override
    public String getDisplayText() {
        return formatPattern(getCurrentText(), remainingMillis);
    }

    @Override
    protected long getElapsedMillis() {
        return remainingMillis;
    }

    @Override
    public boolean isFinished() {
        return (endTimeMillis <= System.currentTimeMillis());
    }

    @Override
    public void updateElapsedTime() {
        remainingMillis = endTimeMillis - System.currentTimeMillis();
    }
}
