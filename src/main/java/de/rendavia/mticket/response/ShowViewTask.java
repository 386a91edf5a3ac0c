/*
 * A runnable that makes the details fragment's info layer visible, so it can be posted to the UI
 * thread.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ShowViewTask implements Runnable {
    final ConnectionDetailsFragment owner;

    ShowViewTask(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.infoLayer.setVisibility(View.VISIBLE);
    }
}
