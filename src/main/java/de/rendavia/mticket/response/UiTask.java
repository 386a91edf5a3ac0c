package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Runs a runnable on the UI thread for a waiting caller, then wakes the callers waiting on this
 * task's monitor.
 */
public class UiTask implements Runnable {

    final TalnolorBaseApp app;
    final Runnable task;

    public UiTask(TalnolorBaseApp app, Runnable task) {
        this.app = app;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            synchronized (this) {
                notifyAll();
            }
        }
    }
}
