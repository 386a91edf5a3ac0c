/*
 * Builds and shows the dialog that offers to open synced bookings; SyncCallback posts it to the UI
 * thread.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;

import de.talnolor.android.qixxit.R;

class SyncDialogRunnable implements Runnable {

    SyncDialogRunnable(SyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SyncDialogClickListener listener = new SyncDialogClickListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity
        .getContext());
        // One listener serves both buttons and tells them apart by button id.
        AlertDialog dialog = builder.setTitle(R.string.haf_informations).
        setMessage(R.string.haf_synchronize_bookings_message).
        setNegativeButton(R.string.haf_button_ok, listener).
        setPositiveButton(R.string.haf_button_open_bookings, listener).
        create();

        dialog.show();
    }

    final SyncCallback owner;
}
