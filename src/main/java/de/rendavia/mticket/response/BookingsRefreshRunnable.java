/*
 * Marks the current profile as not loaded, has its ticket store sync tickets, then reloads every
 * booking page of the owning BookingsTabView.
 */
package de.rendavia.mticket.response;

class BookingsRefreshRunnable implements Runnable {

    final BookingsTabView owner;

    BookingsRefreshRunnable(BookingsTabView outer) {
        this.owner = outer;
    }

    @Override
    public void run() {
        CloudAccount.getCurrentProfile().setLoaded(false);
        CloudAccount.getCurrentProfile().getTicketStore().syncTickets(false);
        owner.refreshAll();
    }
}
