/*
 * Dialog button handler that closes the dialog it was clicked in and does nothing else.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    final ConnectionRequestScreen owner;

    DismissOnClickListener(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
