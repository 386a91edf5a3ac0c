/*
 * Registers the screen as the app's dialog screen and then presents it, so the app tracks it as
 * the dialog before it appears.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class DialogShowTask implements Runnable {

    final TalnolorBaseApp app;
    final BaseScreenFragment dialog;

    public DialogShowTask(TalnolorBaseApp app, BaseScreenFragment dialog) {
        this.app = app;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        TalnolorBaseApp.setDialogScreen(app, dialog);
        TalnolorBaseApp.presentScreen(app, dialog, -1, true);
    }
}
