package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "connection": opens that tab's stack.
 */
public class ConnectionTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public ConnectionTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("connection");
    }
}
