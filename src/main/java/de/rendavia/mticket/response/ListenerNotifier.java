/*
 * Delivers one key and value pair to every result listener the app holds, in list order.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class ListenerNotifier implements Runnable {

    final TalnolorBaseApp app;
    final String first;
    final String second;

    public ListenerNotifier(TalnolorBaseApp app, String first, String second) {
        this.app = app;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        for (ResultListener rl : TalnolorBaseApp.getResultListeners(app)) {
            rl.onResult(first, second);
        }
    }
}
