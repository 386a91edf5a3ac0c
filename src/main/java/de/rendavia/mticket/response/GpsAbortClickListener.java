/*
 * Abort button of the GPS progress dialog: stops the shared tracker, closes the dialog and returns
 * to the stored location page, as the back command does.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class GpsAbortClickListener implements DialogInterface.OnClickListener {
  final GpsLocateTask owner;
  GpsAbortClickListener (GpsLocateTask o) {
    owner = o;
  }
  
  @Override
  public void onClick (DialogInterface dlg, int buttonId) {
    LocationInputScreen.gpsTracker.stop ();

    dlg.dismiss ();
    owner.owner.talnolorContext.getApp().pushPageOnCurrentStack(owner.owner.location, owner.owner, 9);
  }
}
