/*
 * Handles the advice dialog shown before a quick booking. The negative button also stores a skip
 * flag in the firststart record store; every button then opens the booking flow page with the
 * screen's shared data and dismisses the dialog.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SkipAdviceDialogListener implements DialogInterface.OnClickListener
{
    final BookingOverviewScreen screen;

    SkipAdviceDialogListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            // Never show this Dialog again if selected by user
            RecordStoreCache recordStore = RecordStoreCache.open(screen.talnolorContext, "firststart");
            recordStore.putString("skipHvvBookingAdvice", "1");
        }
        screen.talnolorContext.getApp().pushPageOnCurrentStack(new BookingFlow(screen.talnolorContext, screen, screen.bookingInfo, screen.bookingParams, screen, screen.bookingKind), null, 7);
        dialog.dismiss();
    }
}
