package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "news": opens that tab's stack.
 */
public class NewsTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public NewsTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("news");
    }
}
