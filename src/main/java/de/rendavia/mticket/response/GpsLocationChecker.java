/*
 * Shares the static ConnectionRequestScreen.unusedFlag and locationDialog with the screen. The
 * flag marks the first run as done, and ConnectionLoadDone later closes the dialog opened here.
 * The screen itself serves as the dialog's button and cancel listener and as the location
 * callback, so results come back through it.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import de.talnolor.android.qixxit.R;

/**
 * Checks the location providers. On the first run it shows an error dialog if no provider is
 * enabled, otherwise a progress dialog while a location is requested. Later runs request a new
 * location if possible and finish the startup.
 */
class GpsLocationChecker implements Runnable {
    final ConnectionRequestScreen owner;

    GpsLocationChecker(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public void run() {
        // Locks on the owner's runtime class so that runs do not interleave while they read and
        // set the static flag and dialog.
        synchronized (owner.getClass()) {
            LocationTracker lt = LocationTracker.getInstance(owner.talnolorContext);
            // When both providers are off on the first run, the code marks the first run done,
            // ends the busy state and survey timers, and shows an error dialog instead of
            // searching.
            if (!lt.isGpsEnabled() && !lt.isNetworkEnabled() && !ConnectionRequestScreen.unusedFlag) {
                ConnectionRequestScreen.unusedFlag = true;
                owner.talnolorContext.getApp().setBusy(false);
                SurveyTeaser.cancelTimers();
                AlertDialog.Builder b = new AlertDialog.Builder(owner.talnolorContext.getContext());
                b.setTitle(owner.talnolorContext.getContext().getResources().getString(R.string.haf_gps_fail_head)).setMessage(
                        owner.talnolorContext.getContext().getResources().getString(R.string
                                .haf_gps_fail_text));
                b.setPositiveButton(
                        owner.talnolorContext.getContext().getResources().getString(R.string.haf_button_ok),
                        owner
                );
                b.setOnCancelListener(owner);
                ConnectionRequestScreen.locationDialog = b.create();
                ConnectionRequestScreen.locationDialog.show();
                owner.trackScreen("QIXXIT_DE_DE_AD_Welcome", "QIXXIT_DE_DE_AD_Welcome");
            } else if (!ConnectionRequestScreen.unusedFlag) {
                ConnectionRequestScreen.unusedFlag = true;
                owner.talnolorContext.getApp().setBusy(false);
                SurveyTeaser.cancelTimers();
                ConnectionRequestScreen.locationDialog = new ProgressDialog(owner.talnolorContext.getContext());
                ((ProgressDialog) ConnectionRequestScreen.locationDialog).setIndeterminate(true);
                ConnectionRequestScreen.locationDialog.setMessage(
                        owner.talnolorContext.getContext().getResources().getString(R.string
                                .haf_gps_search_text));
                ConnectionRequestScreen.locationDialog.show();
                lt.requestLocation(10000L, Integer.MAX_VALUE,
                        300000L, owner);
                owner.trackScreen("QIXXIT_DE_DE_AD_Welcome_StandortAbruf", "QIXXIT_DE_DE_AD_Welcome");
            } else {
                // Request a new location only if a provider is enabled and no dialog is showing
                if ((lt.isGpsEnabled() || lt.isNetworkEnabled()) &&
                        (ConnectionRequestScreen.locationDialog == null || !ConnectionRequestScreen.locationDialog.isShowing())) {

                    // This request differs from the first-run request only in its first argument,
                    // 90000 instead of 10000.
                    lt.requestLocation(90000L, Integer.MAX_VALUE, 300000L, owner);
                    owner.finishStartup();

                } else {
                    // When no provider is on or a dialog is still showing, the request is skipped
                    // but startup still finishes.
                    owner.finishStartup();
                }
            }
        }
    }
}
