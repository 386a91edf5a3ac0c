package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * Handles the HVV single-ticket advice dialog.
 */
class SingleTicketDialogListener implements DialogInterface.OnClickListener {
    final BookingButtonClickListener owner;

    SingleTicketDialogListener(BookingButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button (-2) stores the skip flag. The neutral button just closes the
        // dialog.
        if (which == -2) {
            RecordStoreCache.open(this.owner.owner.talnolorContext, "firststart").putString("skipHvvSingleTicketAdvice", "1");
        }
        dialog.dismiss();
    }
}
