/*
 * Runs the PageItem's view refresh, indicator update and background update in that order.
 */
package de.rendavia.mticket.response;

class ReloadAllRunnable implements Runnable{
    final PageItem owner;

    ReloadAllRunnable(PageItem outer) {
        owner = outer;
    }

    @Override
    public void run() {
        owner.refreshView();
        owner.updateIndicator();
        owner.updateBackground();
    }
}
