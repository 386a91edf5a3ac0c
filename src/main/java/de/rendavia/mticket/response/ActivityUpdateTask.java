/*
 * Timer task whose runs each post a UiRefreshRunnable to the activity's UI thread, so refreshes
 * leave the timer's background thread.
 */
package de.rendavia.mticket.response;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;

import java.util.TimerTask;

public class ActivityUpdateTask extends TimerTask {
    final TickeosTicketActivity activity;

    public ActivityUpdateTask(TickeosTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new UiRefreshRunnable(this));
    }
}
