/*
 * Validates the view that just lost focus against the payment form whenever focus moves anywhere
 * in the tree; the newly focused view is ignored.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Payment focus change listener
 */

class PaymentFocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

	final BookingPaymentScreen screen;

	PaymentFocusChangeListener(BookingPaymentScreen owner) {
		this.screen = owner;

	}

	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		IdentificationForm.validateView(oldFocus, screen.paymentView);
	}
}
