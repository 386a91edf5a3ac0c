/*
 * Handles both buttons of the bookings dialog. It dismisses the dialog, opens the bookings page
 * only for the positive button, and then, for either button, opens the firststart record store.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SyncDialogClickListener implements DialogInterface.OnClickListener {

    SyncDialogClickListener(SyncDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonID) {
        dialog.dismiss();

        //positive button opens the bookings screen
        if (buttonID == DialogInterface.BUTTON_POSITIVE) {
            owner.owner.activity.getApp().pushPage(new BookingsTabView(owner.owner.activity, null),
            null, "bookings", 12);
        }

        RecordStoreCache.open(owner.owner.activity, "firststart");
    }

    final SyncDialogRunnable owner;
}
