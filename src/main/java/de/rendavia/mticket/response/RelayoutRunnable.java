/*
 * Runnable form of the owner's loadResults, so that the call can be posted to run later.
 */
package de.rendavia.mticket.response;

class RelayoutRunnable implements Runnable
{
    final ConnectionOverviewScreen owner;

    RelayoutRunnable(ConnectionOverviewScreen owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.loadResults();
    }
}
