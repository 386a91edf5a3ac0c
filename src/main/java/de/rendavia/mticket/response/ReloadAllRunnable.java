package de.rendavia.mticket.response;

/**
 * Refreshes the view, then the indicator, then the background of the list item.
 */
class ReloadAllRunnable implements Runnable{
    final ListItem2 owner;

    ReloadAllRunnable(ListItem2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshView();
        owner.updateIndicator();
        owner.updateBackground();
    }
}
