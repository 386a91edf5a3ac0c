package de.rendavia.mticket.response;

import de.talnolor.framework.QixxitMethodQuickBookingView;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

/**
 * Card listener for the quick booking view. Saves reload the card list, failure shows an error,
 * a chosen card is applied to the view, and cancel logs the "ccscan_booking" event. Deletion and
 * card-type selection do nothing here.
 */
public class QuickBookingCallback implements CardActionListener {

    final QixxitMethodQuickBookingView view;

    public QuickBookingCallback(QixxitMethodQuickBookingView view) {
        this.view = view;
    }

    @Override
    public void onSaved() {
        QixxitMethodQuickBookingView.reloadCards(view);
    }

    @Override
    public void onCardSelected(StoredData card) {
        // The card chosen in the list is applied to the view.
        QixxitMethodQuickBookingView.applyStoredDataOf(this.view, card);
    }

    @Override
    public void onSavedPreferred() {
        QixxitMethodQuickBookingView.reloadCards(view);
    }

    @Override
    public void onFailed() {
        QixxitMethodQuickBookingView.showError(view);
    }

    @Override
    public void onCardDeleted(StoredData card) {
    }

    @Override
    public void onCancelled() {
        BookingTracker.trackEvent(QixxitMethodQuickBookingView.getPaymentCallback(this.view),"ccscan_booking");
    }

	@Override
	public void onCardTypeSelected(IdentityCardType identityCard) {
	}

}
