/*
 * Proceed runs only after validateForm passes; clearBookingData then writes the form into
 * bookingData before BookingOverviewScreen is pushed, so the next screen sees the entered values.
 */
package de.rendavia.mticket.response;

import android.view.View;

/**
 * Proceed button listener
 */

class PaymentProceedClickListener implements View.OnClickListener {

	final BookingPaymentScreen screen;

	PaymentProceedClickListener(BookingPaymentScreen owner) {
		this.screen = owner;

	}

	@Override
	public void onClick(View view) {
		if (screen.validateForm()) {
			screen.clearBookingData();
			screen.talnolorContext.getApp().pushPageOnCurrentStack(new BookingOverviewScreen(screen.talnolorContext, screen, screen.bookingData, screen.bookingParams, false,  screen.bookingContext, false, false),
					screen, 7);
		}
	}
}
