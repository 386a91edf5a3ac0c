package de.rendavia.mticket.response;

/**
 * Runnable that only calls refreshView on the list item.
 */
class  ReloadRunnable implements Runnable{
    final ListItem2 owner;

    ReloadRunnable(ListItem2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshView();
    }
}
