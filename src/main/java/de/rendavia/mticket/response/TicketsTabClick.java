package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "tickets": opens that tab's stack.
 */
public class TicketsTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public TicketsTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("tickets");
    }
}
