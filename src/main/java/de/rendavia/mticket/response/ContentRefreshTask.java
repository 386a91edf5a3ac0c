/*
 * Timer task that forwards each scheduled tick to its owner's onTimer method.
 */
package de.rendavia.mticket.response;

import java.util.TimerTask;

class ContentRefreshTask extends TimerTask {

    final FlyoutContent owner;

    ContentRefreshTask(FlyoutContent owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onTimer();
    }
}
