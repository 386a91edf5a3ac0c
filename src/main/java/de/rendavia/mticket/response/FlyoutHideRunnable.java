/*
 * Runnable that tells the flyout's current content that it is being left.
 */
package de.rendavia.mticket.response;

class FlyoutHideRunnable implements Runnable {

    final MapFlyout flyout;

    FlyoutHideRunnable(MapFlyout flyout) {
        this.flyout = flyout;
    }

    @Override
    public void run() {
        flyout.content.onLeave();
    }
}
