/*
 * Colours the system navigation bar with the app background colour when built, on API 21 and later
 * only.
 */
package de.rendavia.mticket.response;

import android.os.Build;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

/**
 * Gives the system navigation bar the app's background colour, once for each app instance.
 */
public class NavBarStyler {

    private static NavBarStyler instance;

    private final TalnolorApp app;

    private NavBarStyler(TalnolorApp app) {
        this.app = app;
        if (Build.VERSION.SDK_INT >= 21) {
            app.getWindow().setNavigationBarColor(app.getResources().getColor(R.color.haf_background));
        }
    }

    public static synchronized NavBarStyler getInstance(TalnolorApp app) {
        // Apps are compared by identity, so the colour is applied once for each app object.
        if (instance == null || instance.app != app) {
            instance = new NavBarStyler(app);
        }
        return instance;
    }
}
