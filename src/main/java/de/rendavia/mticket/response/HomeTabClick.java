package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "home": opens that tab's stack.
 */
public class HomeTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public HomeTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("home");
    }
}
