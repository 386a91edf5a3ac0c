/*
 * Counts up from a start time taken from the ticket meta. When the content uses the warn time, it
 * instead shows the warn time as a fixed value and blinks. isFinished is false in every case.
 */
package de.rendavia.mobileshop.ticketmanager.view.ticket;

import android.content.Context;
import android.view.Gravity;

import de.rendavia.mticket.model.ticket.TicketHeaderContentCountUp;
import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

public class CountUpView extends CountView {

    private long startTimeMillis;

    private long elapsedMillis = -1;

    private long initialOffsetMillis = -1;


    public CountUpView(Context context, TicketHeaderContentCountUp content, TicketTemplate ticket,
                       TicketMeta meta) {
        super(context, content);
        if (content.isUseWarnTime()) {
            // The warn time is scaled by 1000, from seconds to milliseconds.
            initialOffsetMillis = ticket.getContent().getSchemata().getWarnTime() * 1000;
            setBlinking(true);
        }
        startTimeMillis = meta.getOffsetMillis(getContext(), ticket.getContent().getSchemata().getWarnTime(),
            true);
    }

    /**
     * Centres only the fixed warn time display.
     */
    public void centerText() {
        if (initialOffsetMillis > -1) {
            setGravity(Gravity.CENTER);
        }
    }


    @Override
    public String getDisplayText() {
        return formatPattern(getCurrentText(), elapsedMillis);
    }

    @Override
    protected long getElapsedMillis() {
        return elapsedMillis;
    }

    @Override
    public void updateElapsedTime() {
        // In warn time mode the value stays constant instead of advancing with the clock.
        if (initialOffsetMillis > -1) {
            elapsedMillis = initialOffsetMillis;
        } else {
            elapsedMillis = System.currentTimeMillis() - startTimeMillis;
        }
    }

    @Override
    public boolean isFinished() {
        return false;
    }

}
