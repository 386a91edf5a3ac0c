package de.rendavia.mticket.response;

class RefreshRunnable4 implements Runnable
{
    final SortClickListener owner;

    RefreshRunnable4(SortClickListener owner)
    {
        this.owner = owner;
    }

    /**
     * Reloads the results of the overview that owns the sort listener.
     */
    @Override
    public void run()
    {
        owner.owner.loadResults();
    }
}
