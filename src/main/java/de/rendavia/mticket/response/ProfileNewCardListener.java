/*
 * Handles callbacks from the new-card form opened on ProfileScreen. Picking a card refreshes the
 * screen's preferred-payment selector and payment list, a failure shows the connection error
 * toast, cancelling records a tracking event, and the other callbacks do nothing.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

class ProfileNewCardListener implements CardActionListener {

	final ProfileScreen owner;


	/**
	 * Setup the listener.
	 * @param owner The view owner.
	 */
	ProfileNewCardListener(ProfileScreen owner) {
		this.owner = owner;
	}



	@Override
	public void onSavedPreferred() { }



	@Override
	public void onFailed() {
		this.owner.showConnectionError();
	}



	@Override
	public void onSaved() { }



	@Override
	public void onCardSelected(StoredData paymentData) {
		// The selector is refreshed before the list, and its visibility depends on how many
		// payment entries exist.
		this.owner.setupPreferredPayment();
		this.owner.loadPaymentList();
	}



	@Override
	public void onCardDeleted(StoredData paymentData) { }



	@Override
	public void onCancelled() {
		BookingTracker.trackEvent(owner, "ccscan_myqixx");
	}



	@Override
	public void onCardTypeSelected(IdentityCardType cardType) { }

}
