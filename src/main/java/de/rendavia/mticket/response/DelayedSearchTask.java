/*
 * Timer task that stores its text in the adapter's query field and then runs the adapter's search
 * on a new thread.
 */
package de.rendavia.mticket.response;

import java.util.TimerTask;

class DelayedSearchTask extends TimerTask {
    final LocationSuggestAdapter owner;
    final String text;

    DelayedSearchTask(LocationSuggestAdapter owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.query = text;
        new Thread(owner).start();
    }
}
