package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "livemap": opens that tab's stack.
 */
public class LiveMapTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public LiveMapTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("livemap");
    }
}
