package de.rendavia.mticket.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.pojos.StoredData;

/**
 * An AsyncTask to delete a card from the cloud.
 */
public class SaveCardTask extends AsyncTask<StoredData, Void, Boolean> {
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
    public SaveCardTask(PayOrIdentCardView parent, PlaceholderMarker stability) {
        this.cardView = parent;
    }

    /**
     * Runs off the main thread, after onPreExecute has shown the loading state.
     */
    @Override
    protected Boolean doInBackground(StoredData... params) {
        return saveCard(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        handleResult(success);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PayOrIdentCardView.showLoadingFor(cardView, true);
    }

    /**
     * Deletes the card from the cloud.
     * @param params the params
     *
     * @return true, when the card was deleted from the cloud
     */
    protected Boolean saveCard(StoredData... params) {
        // Returns false when no card is given or the purpose is not PAY, and handleResult then
        // calls onFailed.
        boolean success = false;
        if (params != null && params.length > 0 && params[0] != null) {
            StoredData cardData = params[0];
            
            PaymentService paymentService = new PaymentService(PayOrIdentCardView.getSession(cardView));
            // Null when no user is logged in or the profile token is empty. The request is then
            // sent without a user token.
            String userToken =
                    CloudAccount.isLoggedIn() && !TextUtils
                            .isEmpty(CloudAccount.getCurrentProfile()
                                    .getUserToken()) ? CloudAccount.getCurrentProfile()
                            .getUserToken() : null;
            if (PayOrIdentCardView.getPurpose(cardView)
                    == PaymentType.PAY) {
                success = paymentService.deletePayment(cardData.getToken(), userToken);
            }

            // Only a confirmed deletion marks the profile's stored cards as changed for this
            // purpose.
            if (success) {
                CloudSyncManager
                        .getInstance(PayOrIdentCardView.getSession(cardView))
                        .markChanged(CloudAccount.getCurrentProfile().getUserToken(),
                                PayOrIdentCardView.getPurpose(cardView));
            }
        }
        return success;
    }

    /**
     * Handles the result of the task, if the card was deleted.
     *
     * @param success if the deletion was successful
     */
    protected void handleResult(Boolean success) {
        super.onPostExecute(success);
        PayOrIdentCardView.showLoadingFor(cardView, false);

        // On success the card view is hidden before the listener gets onSaved.
        if (success) {
            cardView.setVisibility(View.GONE);
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onSaved();
            }
        } else {
            if (PayOrIdentCardView.getListener(cardView) != null) {
                PayOrIdentCardView.getListener(cardView).onFailed();
            }
        }
    }
}
