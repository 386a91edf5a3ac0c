package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "main": opens that tab's stack.
 */
public class MainTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public MainTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("main");
    }
}
