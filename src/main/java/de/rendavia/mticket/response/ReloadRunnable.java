/*
 * Only refreshes the PageItem's view, leaving indicator and background as they are.
 */
package de.rendavia.mticket.response;

class  ReloadRunnable implements Runnable{
    final PageItem owner;

    ReloadRunnable(PageItem outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshView();
    }
}
