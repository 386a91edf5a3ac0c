package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "info": opens that tab's stack.
 */
public class InfoTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public InfoTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("info");
    }
}
