/*
 * Opens a cancelable spinner dialog for GPS positioning and starts a location request whose
 * results go to GpsLocationCallback. The dialog is stored in LocationInputScreen's static field
 * before the request starts, because the callback and both cancel handlers reach it only through
 * that field and skip it while it is null. The task is posted to the UI thread, where Android
 * dialogs must be shown.
 */
package de.rendavia.mticket.response;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class GpsLocateTask implements Runnable {
    final LocationInputScreen owner;

    GpsLocateTask(LocationInputScreen o) {
        owner = o;
    }

    @Override
    public void run () {
        LocationInputScreen.progressDialog = new ProgressDialog(owner.talnolorContext.getContext(), ProgressDialog.STYLE_SPINNER);
        LocationInputScreen.progressDialog.setTitle(TalnolorTexts.getText("GPS_POS"));
        LocationInputScreen.progressDialog.setMessage(TalnolorTexts.getText("GPS_PROC"));
        LocationInputScreen.progressDialog.setCancelable(true);
        LocationInputScreen.progressDialog.setOnCancelListener(new GpsCancelListener(this));
        LocationInputScreen.progressDialog.setIndeterminate(true);
        LocationInputScreen.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, TalnolorTexts.getText("CMD_ABORT"), new GpsAbortClickListener(this));

        LocationInputScreen.progressDialog.show();
        LocationInputScreen.gpsTracker.requestLocation( -1L, 1000, 60000L, new GpsLocationCallback(this));
    }
}
