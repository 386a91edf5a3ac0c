package de.rendavia.mticket.response;

/**
 * Runs the ticket synchronization in the background.
 */

class SyncRunnable implements Runnable
{
  // Data members.

  final CloudTicketStore store;

  // Public members.

  /**
   * Sets a store context reference.
   */

  SyncRunnable(CloudTicketStore store)
  {
    this.store = store;
  }

  /**
   * Executes the run method.
   */

  @Override
  public void run()
  {
    // This always runs the foreground path. Passing true would only start another thread.
    store.syncTickets(false);
  }
}
