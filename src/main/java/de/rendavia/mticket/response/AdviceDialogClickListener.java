/*
 * Handles every button of the booking advice dialog: each one continues to the payment screen with
 * the options screen's data and then dismisses the dialog.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class AdviceDialogClickListener implements DialogInterface.OnClickListener {
  final BookingOptionsScreen screen;

  AdviceDialogClickListener(BookingOptionsScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    if (i == DialogInterface.BUTTON_NEGATIVE) {
      // Only the negative button writes skipHvvBookingAdvice into the firststart store; other
      // buttons leave it unchanged.
      RecordStoreCache store = RecordStoreCache.open(screen.talnolorContext, "firststart");
      store.putString("skipHvvBookingAdvice", "1");
    }
    screen.talnolorContext.getApp().pushPageOnCurrentStack(new BookingPaymentScreen(screen.talnolorContext,
            screen, screen.bookingInfo, screen.hasEmail, screen.ticketParams, screen.product),
            screen, 7);
    dialogInterface.dismiss();
  }
}
