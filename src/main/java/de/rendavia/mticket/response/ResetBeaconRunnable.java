/*
 * Clears the adapter's beacon and reloads its pages, so the security code and beacon colours drop
 * out.
 */
package de.rendavia.mticket.response;

class ResetBeaconRunnable implements Runnable {
    final TicketPagerAdapter owner;

    ResetBeaconRunnable(TicketPagerAdapter owner) {
        this.owner = owner;
    }

    public void run() {
        this.owner.beacon = null;
        this.owner.notifyDataSetChanged();
    }
}
