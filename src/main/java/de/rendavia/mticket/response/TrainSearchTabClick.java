package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "trainsearch": opens that tab's stack.
 */
public class TrainSearchTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public TrainSearchTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("trainsearch");
    }
}
