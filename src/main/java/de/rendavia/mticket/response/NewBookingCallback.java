/*
 * Card listener for the quick booking view's new-card form: a selected card, when not null, is
 * applied to the booking view, and the card list is then reloaded even for a null card. A failure
 * shows the view's error and a cancel logs the "ccscan_booking" event against the view's payment
 * callback; the other events do nothing. It reaches the view only through the owning click
 * listener's field.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.QixxitMethodQuickBookingView;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

class NewBookingCallback implements CardActionListener {

    final QuickBookingClickListener owner;

    NewBookingCallback(QuickBookingClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSaved() {
    }

    @Override
    public void onCardSelected(StoredData card) {
        if (card != null) {
            QixxitMethodQuickBookingView.applyStoredDataOf(this.owner.view, card);
        }
        QixxitMethodQuickBookingView.reloadCards(this.owner.view);
    }

    @Override
    public void onSavedPreferred() {
    }

    @Override
    public void onFailed() {
        QixxitMethodQuickBookingView.showError(owner.view);
    }

    @Override
    public void onCardDeleted(StoredData card) {
    }

    @Override
    public void onCancelled() {
    	BookingTracker.trackEvent(QixxitMethodQuickBookingView.getPaymentCallback(this.owner.view),"ccscan_booking");
    }

	@Override
	public void onCardTypeSelected(IdentityCardType identityCard) {
	}

}
