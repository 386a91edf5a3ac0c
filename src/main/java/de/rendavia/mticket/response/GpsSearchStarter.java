/*
 * Starts a GPS position search. On run it records the parent screen as StationActionsScreen's
 * source, shows an indeterminate, cancelable progress dialog with an abort button, and asks the
 * LocationTracker for a fix delivered to a LocationFixHandler built on this starter. Abort and
 * cancel both go through listeners that stop the tracker and push the parent page again. The two
 * counters start at zero and the accuracy at positive infinity; this class never changes them
 * itself.
 */
package de.rendavia.mticket.response;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import de.talnolor.android.qixxit.R;

final class GpsSearchStarter implements Runnable {
    final BaseScreenFragment screen;
    final TalnolorContext app;
    final LocationTracker locator;
    final String stationName;
    final LocationItem target;
    final StationListener callback;
    final int mode;
    int attempts;
    int tries;
    /**
     * Positive infinity, so any finite accuracy compares as smaller.
     */
    float bestAccuracy;

    GpsSearchStarter(BaseScreenFragment parent, TalnolorContext app,
            LocationTracker tracker, String description, LocationItem station, 
            StationListener callback, int direction) {
        this.screen = parent;
        this.app = app;
        this.locator = tracker;
        this.stationName = description;
        this.target = station;
        this.callback = callback;
        this.mode = direction;
        this.attempts = 0;
        this.tries = 0;
        this.bestAccuracy = Float.POSITIVE_INFINITY;
    }

    @Override
    public void run() {
        StationActionsScreen.sourceScreen = this.screen;
        // The dialog is kept in a static field, so starting a second search overwrites the
        // reference to the first dialog.
        TalnolorUtils.progressDialog = new ProgressDialog(this.app.getContext(), 0);
        TalnolorUtils.progressDialog.setMessage(this.app.getContext().getResources().getString(R.string.haf_gps_search_text));
        TalnolorUtils.progressDialog.setCancelable(true);
        TalnolorUtils.progressDialog.setOnCancelListener(new GpsSearchCancelListener(this));
        TalnolorUtils.progressDialog.setIndeterminate(true);
        TalnolorUtils.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.app.getContext().getResources().getString(R.string.haf_button_abort), new GpsAbortListener(this));
        TalnolorUtils.progressDialog.show();
        // Requested only once the dialog is showing; the fix handler receives this starter and so
        // shares its counters, target, callback and mode.
        this.locator.requestLocation(10000, 1000, 60000, new LocationFixHandler(this));
    }
}
