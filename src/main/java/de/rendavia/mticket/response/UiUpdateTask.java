/*
 * Hops onto the UI thread with a UiUpdateRunnable, which reads this task's app, animated and flags
 * fields there.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class UiUpdateTask implements Runnable {

    final TalnolorBaseApp app;
    final boolean animated;
    final int flags;

    public UiUpdateTask(TalnolorBaseApp app, boolean animated, int flags) {
        this.app = app;
        this.animated = animated;
        this.flags = flags;
    }

    @Override
    public void run() {
        app.runOnUiThread(new UiUpdateRunnable(this));
    }
}
