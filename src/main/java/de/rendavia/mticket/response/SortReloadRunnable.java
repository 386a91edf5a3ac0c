/*
 * Runs the overview screen's loadResults, reached through the sort click listener that queued this
 * runnable on the UI thread.
 */
package de.rendavia.mticket.response;

class SortReloadRunnable implements Runnable
{
    final SortClickListener owner;

    SortReloadRunnable(SortClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.owner.loadResults();
    }
}
