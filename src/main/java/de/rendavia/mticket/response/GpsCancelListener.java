/*
 * Runs when the GPS progress dialog is cancelled, either by the back key or by a cancel call from
 * GpsLocationCallback, and unwinds like the abort button.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GpsCancelListener implements DialogInterface.OnCancelListener {
    final GpsLocateTask owner;

    GpsCancelListener(GpsLocateTask o) {
        owner = o;
    }

    @Override
    public void onCancel(DialogInterface dlg) {
        LocationInputScreen.gpsTracker.stop ();

        dlg.dismiss ();
        owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.owner.location, owner.owner, 9);
    }
}
