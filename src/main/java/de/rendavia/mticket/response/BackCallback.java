/*
 * Closes the app once its dialog completes, whatever the count; StartupSequence attaches it to its
 * final hints.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class BackCallback implements IntCompleteListener {

    final TalnolorBaseApp app;

    BackCallback(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onComplete(int count) {
        app.closeApp();
    }
}
