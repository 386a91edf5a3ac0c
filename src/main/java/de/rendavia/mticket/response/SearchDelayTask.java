/*
 * Timer task that runs a non-forced startSearch when the debounce delay ends, and then cancels the
 * adapter's timer.
 */
package de.rendavia.mticket.response;

import java.util.TimerTask;

class SearchDelayTask extends TimerTask {
    final LocationSearchAdapter adapter;

    SearchDelayTask(LocationSearchAdapter a) {
        adapter = a;
    }

    @Override
    public void run() {
        adapter.startSearch(false);
        adapter.searchTimer.cancel();
    }
}
