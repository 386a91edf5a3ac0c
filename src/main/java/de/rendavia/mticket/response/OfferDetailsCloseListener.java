/*
 * Positive-button listener of the offer details dialog; a click just dismisses the dialog and
 * leaves the owning task untouched.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class OfferDetailsCloseListener implements DialogInterface.OnClickListener {
    final OfferDetailsTask owner;

    OfferDetailsCloseListener(OfferDetailsTask task) {
        owner = task;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
