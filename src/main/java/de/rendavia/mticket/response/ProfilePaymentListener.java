/*
 * Handles callbacks from the saved-card list on ProfileScreen. Saving a card, or saving it as
 * preferred, rebuilds the preferred-payment selector and the card list so both show the new state.
 * Failures show the connection error toast, and cancelling records a tracking event.
 */
package de.rendavia.mticket.response;

import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

class ProfilePaymentListener implements CardActionListener {

	final ProfileScreen owner;


	/**
	 * Setup the listener.
	 * @param owner The view owner.
	 */
	ProfilePaymentListener(ProfileScreen owner) {
		this.owner = owner;
	}



	@Override
	public void onSavedPreferred() {
		this.owner.setupPreferredPayment();
		this.owner.loadPaymentList();
	}



	@Override
	public void onFailed() {
		this.owner.showConnectionError();
	}



	@Override
	public void onSaved() {
		this.owner.setupPreferredPayment();
		this.owner.loadPaymentList();
	}



	@Override
	public void onCardSelected(StoredData paymentData) { }



	@Override
	public void onCardDeleted(StoredData paymentData) { }



	@Override
	public void onCancelled() {
		BookingTracker.trackEvent(owner, "ccscan_myqixx");
	}



	@Override
	public void onCardTypeSelected(IdentityCardType cardType) { }

}
