package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "location": opens that tab's stack.
 */
public class LocationTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public LocationTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("location");
    }
}
