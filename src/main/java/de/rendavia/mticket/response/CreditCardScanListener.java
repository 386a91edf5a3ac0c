/*
 * Turns a card scanner activity result into a CreditCardData and reports it to the callback. It
 * reports a cancellation instead when the intent or its scan extra is missing.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.text.TextUtils;

import de.talnolor.pojos.CreditCardData;

import io.card.payment.CreditCard;

final class CreditCardScanListener implements ActivityResultListener {
	
	final TalnolorContext activity;
	final CreditCardScanCallback callback;
	
	CreditCardScanListener(TalnolorContext activity, CreditCardScanCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes pass through and leave this listener registered; a matching one
		// unregisters it first, so each scan is answered once.
		if (requestCode == 9066) {
			activity.getApp().removeActivityResultListener(this);
			if (data != null && data.hasExtra("io.card.payment.scanResult")) {
				CreditCard scanResult = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult");
				if (scanResult != null) {
					// Never log a raw card number. Avoid displaying it, but if necessary 
					// use getFormattedCardNumber()
					CreditCardData result = new CreditCardData();
					if (!TextUtils.isEmpty(scanResult.getFormattedCardNumber())) {
						// Whitespace from the formatted number is removed, so "1234 5678" becomes
						// "12345678".
						result.setNumber(scanResult.getFormattedCardNumber().replaceAll("\\s", ""));
					}
					// An invalid expiry leaves both expiry fields unset.
					if (scanResult.isExpiryValid()) {
						result.setExpiryMonth(scanResult.expiryMonth);
						result.setExpiryYear(scanResult.expiryYear);
					}
					// A null callback means the result is dropped.
					if (callback != null) callback.onCardScanned(result);
				} else {
					if (callback != null) callback.onCancelled();
				}
			} else {
				if (callback != null) callback.onCancelled();
			}
		}
	}
}
