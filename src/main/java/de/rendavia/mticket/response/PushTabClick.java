package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "push": opens that tab's stack.
 */
public class PushTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public PushTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("push");
    }
}
