/*
 * Next button of the booking options screen: when the traveller names validate, it writes the
 * chosen offer and the edited travellers into the screen's booking data. It then either shows the
 * booking advice dialog or goes straight to the payment screen. The dialog's handler leads to the
 * same payment screen. Invalid names leave the user where they are.
 */
package de.rendavia.mticket.response;

import android.view.View;

class BookingNextClickListener implements View.OnClickListener {
  final BookingOptionsScreen screen;

  BookingNextClickListener(BookingOptionsScreen screen) {
    this.screen = screen;
  }

  @Override
  public void onClick(View v) {
    if (screen.isTravellersValid()) {
      if (screen.offersView != null) {
        screen.offersView.fillBookingRequest(screen.bookingInfo);
      }
      if (screen.travellersView != null) {
        // Must run before the payment screen is built, because that screen receives bookingInfo.
        screen.travellersView.applyTravellers(screen.bookingInfo, true);
      }
      // The label is compared case-insensitively, and the dialog appears only when BookingUtils
      // also says advice is needed.
      if (screen.product.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode) &&
          BookingUtils.needsBookingAdvice(screen.talnolorContext, screen.journey, screen.journeyIndex)) {
        BookingUtils.showHvvBookingDialog(screen, screen.talnolorContext,
            screen.bookingInfo, new AdviceDialogClickListener(screen));
      } else {
        screen.talnolorContext.getApp().pushPageOnCurrentStack(new BookingPaymentScreen(screen.talnolorContext,
                screen, screen.bookingInfo, screen.hasEmail, screen.ticketParams, screen.product),
                screen, 7);
      }
    }
  }
}
