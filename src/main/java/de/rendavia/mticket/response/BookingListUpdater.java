/*
 * Replaces the tickets in a page's booking adapter with the given list and notifies it.
 * MyBookingsPage posts it to the main thread.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.CloudTicketData;

import java.util.List;

class BookingListUpdater implements Runnable {
    final MyBookingsPage page;
    final List tickets;

    BookingListUpdater(MyBookingsPage page, List tickets) {
        this.page = page;
        this.tickets = tickets;
    }

    @Override
    public void run() {
        page.adapter.clear();
        for (Object ticket : tickets) {
            page.adapter.add((CloudTicketData) ticket);
        }
        page.adapter.notifyDataSetChanged();
    }
}
