/*
 * Saves the form's card to the cloud on a background thread and then looks up the stored card that
 * matches the new token. onPreExecute collects the form on the UI thread, keeps the identification
 * data and shows loading. The background step saves that data with the current user token, marks
 * the purpose as changed in the sync manager and scans its stored cards for the token.
 * onPostExecute hides loading and passes the found card to the listener, or reports failure.
 */
package de.rendavia.mticket.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.pojos.StoredData;

import java.util.Iterator;

/**
 * An AsyncTask to save a card to the cloud.
 */
public class SaveCardLookupTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The card view.
     */
    final PayOrIdentCardView cardView;

    /**
     * The stored card matching the token of the saved card.
     */
    private volatile StoredData selectedCard;

    /**
     * The form data collected when the save starts; a new card form set up in the view while the
     * save runs has its own.
     */
    private BookingData identification;

    /**
     * Creates a new task.
     *
     * @param parent    the parent card view
     * @param stability marker argument, not used
     */
    public SaveCardLookupTask(PayOrIdentCardView parent, PlaceholderMarker stability) {
        // The marker argument is ignored.
        this.cardView = parent;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return saveAndFindCard(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleResult(success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This must run before the background step, because saveAndFindCard saves only the
        // identification kept here and never asks the controller again.
        PayOrIdentCardView.getIdentController(cardView).collectForm(cardView, true);
        identification = PayOrIdentCardView.getIdentController(cardView).getIdentification();
        PayOrIdentCardView.showLoadingFor(cardView, true);
    }

    protected Boolean saveAndFindCard(Void... params) {
        PaymentService paymentService = new PaymentService(PayOrIdentCardView.getSession(cardView));
        // A token is used only when an account is logged in and its profile token is non-empty;
        // otherwise it is null and is left off the save request.
        String userToken =
                CloudAccount.isLoggedIn() && !TextUtils
                        .isEmpty(CloudAccount.getCurrentProfile().getUserToken())
                        ? CloudAccount.getCurrentProfile().getUserToken() : null;
        String token = null;
        // Only the PAY purpose saves anything; for any other purpose the token stays null and the
        // task fails.
        if (PayOrIdentCardView.getPurpose(cardView) == PaymentType.PAY) {
            token = paymentService.savePayment(
                    identification, userToken);
        }
        try {
            // A fixed half-second pause comes before the result is checked; an interrupt only ends
            // the pause early.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Ignore
        }
        boolean success = !TextUtils.isEmpty(token);

        if (success) {
            CloudSyncManager
                    .getInstance(PayOrIdentCardView.getSession(cardView))
                    .markChanged(CloudAccount.getCurrentProfile().getUserToken(),
                            PayOrIdentCardView.getPurpose(cardView));

            Iterator<StoredData> getCards = CloudSyncManager
                    .getInstance(PayOrIdentCardView.getSession(cardView))
                    .loadStored(PayOrIdentCardView.getPurpose(cardView));

            // If several cards share the token, the last one wins; if none match, selectedCard
            // stays null and the listener receives null.
            while (getCards.hasNext()) {
                StoredData card = getCards.next();
                if (token.equals(card.getToken())) {
                    selectedCard = card;
                }
            }
        }
        return success;
    }

    protected void handleResult(Boolean success) {
        // On success the card view is hidden before the listener is called; with no listener set,
        // neither outcome is reported.
        super.onPostExecute(success);
        PayOrIdentCardView.showLoadingFor(cardView, false);

        if (success) {
            cardView.setVisibility(View.GONE);
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onCardSelected(selectedCard);
            }
        } else {
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onFailed();
            }
        }
    }
}
