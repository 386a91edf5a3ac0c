package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.TalnolorBaseApp;

/**
 * Click on the tab button tagged "favorites": opens that tab's stack.
 */
public class FavoritesTabClick implements View.OnClickListener {

    final TalnolorBaseApp app;

    public FavoritesTabClick(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.openStack("favorites");
    }
}
