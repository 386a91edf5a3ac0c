package de.rendavia.mticket.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.pojos.StoredData;

/**
 * An AsyncTask to save a card to the cloud, replacing the given stored card.
 */
public class SaveCardPreferredTask extends AsyncTask<StoredData, Void, Boolean> {
    /**
     * The card view.
     */
    final PayOrIdentCardView cardView;

    /**
     * Creates a new task.
     *
     * @param parent    the parent card view
     * @param stability marker argument, not used
     */
    public SaveCardPreferredTask(PayOrIdentCardView parent, PlaceholderMarker stability) {
        this.cardView = parent;
    }

    @Override
    protected Boolean doInBackground(StoredData... params) {
        return saveCardAndPrefer(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleResult(success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PayOrIdentCardView.getIdentController(cardView).collectForm(cardView, true);
        PayOrIdentCardView.showLoadingFor(cardView, true);
    }

    /**
     * Saves the card in the cloud, deletes the old one and sets the new one to preferred if the
     * old one was.
     * @param params the params
     *
     * @return true, when the card was saved in the cloud
     */
    protected Boolean saveCardAndPrefer(StoredData... params) {
        // Saves first. The old card is only touched once a new token exists, so a failed save
        // leaves the stored card in place.
        PaymentService paymentService = new PaymentService(PayOrIdentCardView.getSession(cardView));
        String userToken =
                CloudAccount.isLoggedIn() && !TextUtils
                        .isEmpty(CloudAccount.getCurrentProfile().getUserToken()) ? CloudAccount
                        .getCurrentProfile().getUserToken() : null;
        String token = null;
        if (PayOrIdentCardView.getPurpose(cardView)
                == PaymentType.PAY) {
            token = paymentService
                    .savePayment(PayOrIdentCardView.getIdentController(cardView).getIdentification(), userToken);
        }
        // Waits half a second after the save before the follow-up calls. An interrupt only ends
        // the wait early.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Ignore
        }
        // Success depends only on the save. The results of the delete and set-preferred calls are
        // not checked.
        boolean success = !TextUtils.isEmpty(token);

        if (success) {
            // With no card to replace, the new card is just saved. The preferred flag moves to the
            // new token only if the replaced card had it.
            if (params != null && params.length > 0 && params[0] != null) {
                StoredData cardData = params[0];
                if (PayOrIdentCardView.getPurpose(cardView)
                        == PaymentType.PAY) {
                    paymentService.deletePayment(cardData.getToken(), userToken);
                }
                if (cardData.getPreferred() && PayOrIdentCardView.getPurpose(cardView)
                            == PaymentType.PAY) {
                    paymentService.setPreferred(token, userToken);
                }
            }

            CloudSyncManager.getInstance(PayOrIdentCardView.getSession(cardView))
                    .markChanged(CloudAccount.getCurrentProfile().getUserToken(),
                            PayOrIdentCardView.getPurpose(cardView));
        }
        return success;
    }

    /**
     * Handles the result of the task, if the card was saved and/or set preferred.
     *
     * @param success if the saving was successful
     */
    protected void handleResult(Boolean success) {
        super.onPostExecute(success);
        PayOrIdentCardView.showLoadingFor(cardView, false);

        // On success the view is hidden and the listener gets onSavedPreferred. Otherwise it gets
        // onFailed.
        if (success) {
            cardView.setVisibility(View.GONE);
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onSavedPreferred();
            }
        } else {
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onFailed();
            }
        }
    }
}
