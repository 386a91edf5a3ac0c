/*
 * Dialog button listener that finishes the given ticket activity on any click, ignoring which
 * button was pressed and the dialog itself.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

import de.rendavia.mobileshop.ticketmanager.ticket.TickeosTicketActivity;

public class CloseDialogListener implements DialogInterface.OnClickListener {
    final TickeosTicketActivity activity;

    public CloseDialogListener(TickeosTicketActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
