package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

/**
 * Creates a {@link LocationSearchAdapter} for the app.
 */
public class StartupTask implements Runnable {
    final TalnolorApp app;
    public StartupTask(TalnolorApp app) {
        this.app = app;
    }
    @Override
    public void run() {
        // The adapter is created only for its constructor's effect; the instance is not kept.
        new LocationSearchAdapter(app, null);
    }
}
