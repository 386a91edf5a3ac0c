package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Run once the page that follows a refreshable or tabbed page is shown: the options menu, which
 * that page filled from its active tab, is built again for the new page.
 */
public class FragmentCallback implements Runnable {

    final TalnolorBaseApp app;

    public FragmentCallback(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.supportInvalidateOptionsMenu();
    }
}
