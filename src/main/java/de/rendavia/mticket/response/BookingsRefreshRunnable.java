package de.rendavia.mticket.response;

class BookingsRefreshRunnable implements Runnable {

    final BookingsTabView owner;

    BookingsRefreshRunnable(BookingsTabView outer) {
        this.owner = outer;
    }

    @Override
    public void run() {
        // Both flags are cleared before refreshAll runs on this background thread.
        CloudService2.getCurrentProfile().setLoaded(false);
        CloudService2.getCurrentProfile().getTicketStore().syncTickets(false);
        owner.refreshAll();
    }
}
