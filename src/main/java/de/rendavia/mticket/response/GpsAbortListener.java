/*
 * Abort button of the GPS search dialog: stops the location request, closes the dialog and pushes
 * the owner's screen page with the station name and the constant 9.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GpsAbortListener implements DialogInterface.OnClickListener {
    final GpsSearchStarter owner;

    GpsAbortListener(GpsSearchStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.locator.stop();
        dialog.dismiss();
        owner.app.getApp().pushPage(owner.screen, owner.screen, owner.stationName,
                9);
    }
}
