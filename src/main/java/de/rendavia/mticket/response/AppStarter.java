/*
 * Runnable that, when run, calls TicketLibraryApi.syncTickets with the stored app, a null second
 * argument and true.
 */
package de.rendavia.mticket.response;

import de.talnolor.main.TalnolorApp;

/**
 * Runs {@link TicketLibraryApi#syncTickets} for the app.
 */
public class AppStarter implements Runnable {
    final TalnolorApp app;
    public AppStarter (TalnolorApp app){
        this.app = app;
    }
    @Override
    public void run() {
        TicketLibraryApi.syncTickets(app, null, true);
    }
}
