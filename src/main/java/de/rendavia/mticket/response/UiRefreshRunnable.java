package de.rendavia.mticket.response;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;

class UiRefreshRunnable implements Runnable {
    final ActivityUpdateTask task;

    UiRefreshRunnable(ActivityUpdateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // check if we reached displayExpiry
        if (TickeosTicketActivity.getTicketMeta(task.activity).isDisplayExpired(task.activity)) {
            // terminate timer operation
            TickeosTicketActivity.getRefreshTimer(task.activity).cancel();
            // with displayExpiry reached we ultimately close the activity
            task.activity.finish();
        } else {
            // update Header
            TickeosTicketActivity.getHeaderView(task.activity).update();

            // update Tiles
            TickeosTicketActivity.getTicketPager(task.activity).update(task.activity,
                    TickeosTicketActivity.getTicketMeta(task.activity), TickeosTicketActivity.getTicketTemplate(task.activity));

            // schedule next update
            task.activity.scheduleRefresh();
        }
    }
}
