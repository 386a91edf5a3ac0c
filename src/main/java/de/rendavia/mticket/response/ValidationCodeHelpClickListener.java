/*
 * Shows help on the card validation code, using the HVV text when the provider label equals
 * hvvVendorCode ignoring case; bookingContext and its label must be non-null.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class ValidationCodeHelpClickListener implements View.OnClickListener {

	final BookingPaymentScreen screen;

	ValidationCodeHelpClickListener(BookingPaymentScreen owner) {
		this.screen = owner;

	}

	@Override
	public void onClick(View button) {
		MessageDialog.showMessageById(screen.talnolorContext.getContext(), R.string.haf_payment_creditcard_validation_code,
				screen.bookingContext.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode) ? R.string.haf_payment_hvv_creditcard_validation_code_help : R.string.haf_payment_creditcard_validation_code_help, R.string.haf_myqixxit_settings_close);
	}
}
