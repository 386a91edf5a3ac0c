/*
 * Timer callback that runs on the Timer's own thread. It posts RefreshPostTask to the main looper
 * so the map overlay is changed on the main thread.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final MapScreen fragment;

    RefreshTimerTask(MapScreen fragment) {
        super();
        this.fragment = fragment;
    }

    public void run() {
        // A Handler bound to the main looper delivers the post to the main thread whichever thread
        // runs this.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new RefreshPostTask(this));
    }
}
