package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "ontime": opens that tab's stack.
 */
public class OnTimeTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public OnTimeTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("ontime");
    }
}
