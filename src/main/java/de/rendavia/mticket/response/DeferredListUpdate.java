package de.rendavia.mticket.response;

/**
 * Adds the given connection to the owner's connection sorter.
 */
class DeferredListUpdate implements Runnable {
    final ConnectionOverviewScreen owner;
    final Trip connection;

    /**
     * Constructor.
     */
    DeferredListUpdate(ConnectionOverviewScreen owner, Trip connection) {
        this.owner = owner;
        this.connection = connection;
    }

    @Override
    public void run() {
        // Only marks the sorter unsorted; the order is rebuilt when its connections are next read.
        owner.connectionSorter.addConnection(connection);
    }
}
