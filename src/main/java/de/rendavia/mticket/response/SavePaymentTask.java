/*
 * Saves the card behind a chosen StoredData as the user's preferred payment on a background
 * thread, then reports the outcome on the UI thread. doInBackground hands its arguments to
 * savePayment, and its Boolean goes to onPostExecute, which calls showResult. A true result comes
 * only from a successful setPreferred call. After that call, the change is marked in
 * CloudSyncManager, which showResult later uses to rebind the spinner.
 */
package de.rendavia.mticket.response;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.StoredData;

public class SavePaymentTask extends AsyncTask<StoredData, Void, Boolean> {

    private TalnolorContext talnolorContext;
    private PaymentType paymentMode;
    private Spinner spinner;

    public SavePaymentTask(TalnolorContext talnolorContext, PaymentType paymentMode, Spinner spinner) {
        this.talnolorContext = talnolorContext;
        this.paymentMode = paymentMode;
        this.spinner = spinner;
    }

    @Override
    protected Boolean doInBackground(StoredData... data) {
        return savePayment(data);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    protected Boolean savePayment(StoredData... data) {
        final PaymentService paymentService = new PaymentService(talnolorContext);
        boolean result = false;
        // Nothing is sent unless a user is logged in with a non-empty user id. Only the first
        // StoredData element is used; a null or empty array leaves the result false.
        if (CloudAccount.isLoggedIn() && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getUserId())) {
            if (data != null && data.length > 0) {
                if (data[0] != null) {
                    // Only PAY mode calls setPreferred. For any other mode the result stays false,
                    // so showResult shows an error toast.
                    if (paymentMode == PaymentType.PAY) {
                        result = paymentService.setPreferred(data[0].getToken(), CloudAccount.getCurrentProfile().getUserToken());
                    }

                    // The change is marked for sync only when setPreferred returned true.
                    if (result) {
                        CloudSyncManager.getInstance(talnolorContext).markChanged(CloudAccount.getCurrentProfile().getUserId(), paymentMode);
                    }
                }
            }
        }
        return result;
    }

    protected void showResult(Boolean result) {
        super.onPostExecute(result);
        // Any false result gets a toast, whether from no login, no data or a failed call. Only the
        // network state picks the message.
        if (!result) {
            if (!TalnolorUtils.isNetworkConnected(talnolorContext)) {
                QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_booking_error_offline, Toast.LENGTH_LONG).show();
            } else {
                QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_error, Toast.LENGTH_LONG).show();
            }
        }
        // the spinner shows the model's preferred card: the chosen one, or after a failure the previous one
        CloudSyncManager.getInstance(talnolorContext).bindSpinner(paymentMode, spinner, null);
    }
}
