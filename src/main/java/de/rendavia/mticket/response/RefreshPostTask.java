/*
 * Runs on the main thread for RefreshTimerTask and shows the overlay without animation, with an
 * idle timeout of 5000.
 */
package de.rendavia.mticket.response;

class RefreshPostTask implements Runnable {

    final RefreshTimerTask task;

    RefreshPostTask(RefreshTimerTask task) {
        this.task = task;
    }

    public void run() {
        task.fragment.mapController.setOverlayVisible(task.fragment.followLocation, false, 5000L);
    }
}
