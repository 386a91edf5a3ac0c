/*
 * Cancelling the GPS search dialog, as with the back key, does the same as the abort button: stop
 * the locator, dismiss, push the owner's screen page again.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GpsSearchCancelListener implements DialogInterface.OnCancelListener {
    final GpsSearchStarter owner;

    GpsSearchCancelListener(GpsSearchStarter owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.locator.stop();
        dialog.dismiss();
        owner.app.getApp().pushPage(owner.screen, owner.screen, owner.stationName,
                9);
    }
}
