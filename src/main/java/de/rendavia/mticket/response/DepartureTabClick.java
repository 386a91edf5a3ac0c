package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "departure": opens that tab's stack.
 */
public class DepartureTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public DepartureTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("departure");
    }
}
