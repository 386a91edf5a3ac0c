/*
 * Shows a fragment as a dialog screen: it is marked to display as a dialog and not to be retained,
 * then registered as the dialog screen and presented.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class FragmentShowTask implements Runnable {

    final TalnolorBaseApp app;
    final BaseScreenFragment fragment;

    public FragmentShowTask(TalnolorBaseApp app, BaseScreenFragment fragment) {
        this.app = app;
        this.fragment = fragment;
    }

    @Override
    public void run() {

        fragment.setShowsDialog(true);

        // Not retained, so the fragment is rebuilt rather than kept on configuration changes.
        fragment.setRetainInstance(false);
        TalnolorBaseApp.setDialogScreen(app, fragment);
        TalnolorBaseApp.presentScreen(app, fragment, -1, true);
    }
}
