/*
 * Loads the condition text of one offer and shows it in a dialog. onPreExecute shows a loading
 * indicator and disables the booking content only when the offer has no cached details.
 * fetchDetails runs on the background thread and either returns the cached text or fetches and
 * caches it. showDetailsDialog runs on the UI thread, undoes the loading state and opens the
 * dialog. The progressShown flag links the first and last steps, so views are re-enabled only if
 * they were disabled.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingOffersView;
import de.talnolor.pojos.AngebotsdetailsRequest;
import de.talnolor.pojos.AngebotsdetailsResponse;
import de.talnolor.pojos.Offer;

import java.util.HashMap;

public class OfferDetailsTask extends AsyncTask<AngebotsdetailsRequest, Void, String> {
    private Offer offer;
    /**
     * Set only in onPreExecute when the loading UI was shown; tells showDetailsDialog whether to
     * restore it.
     */
    private boolean progressShown;
    final QixxitBookingOffersView view;

    @Override
    protected String doInBackground(AngebotsdetailsRequest[] params) {
        return fetchDetails(params);
    }

    @Override
    protected void onPostExecute(String result) {
        showDetailsDialog(result);
    }

    public OfferDetailsTask(QixxitBookingOffersView view, Offer o) {
        this.view = view;
        offer = o;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (offer.getDetailInformation() == null) {
            QixxitBookingOffersView.getLoadingIndicator(view).setVisibility(View.VISIBLE);

            QixxitBookingOffersView.setSavedEnabledStates(view, new HashMap<>());
            QixxitBookingOffersView.disableViewsIn(view, (ViewGroup) QixxitBookingOffersView.getBookingData(view).getContentView());
            progressShown = true;
        }
    }

    protected String fetchDetails(AngebotsdetailsRequest[] requests) {
        String title = null;

        // Anything other than exactly one request yields null, so no dialog is shown.
        if (requests != null && requests.length == 1) {
            // The service is called only when no text is cached and a schedule was matched;
            // otherwise the cached text, possibly null, is returned.
            if (requests[0].getOffer().getDetailInformation() == null && requests[0].getSchedule() != null) {
                AngebotsdetailsResponse response = ProxyApiClient.getInstance().offerDetails(QixxitBookingOffersView.getSession(view), requests[0]);
                if (response == null) {
                    return null;
                }

                StringBuffer buffer = new StringBuffer();
                // Joins the conditions of all segments with newlines: segments A, B and C give A,
                // newline, B, newline, C, with no trailing newline.
                for (int i = 0; i < response.getOfferDetails().getOfferSegementList().size(); i++) {
                    buffer.append(response.getOfferDetails().getOfferSegementList().get(i).getOfferConditions());
                    if (i < response.getOfferDetails().getOfferSegementList().size() - 1) {
                        buffer.append("\n");
                    }
                }

                title = buffer.toString();
                // Caches the text on the offer so later detail requests for it skip the network
                // call.
                requests[0].getOffer().setDetailInformation(title);
            } else {
                title = requests[0].getOffer().getDetailInformation();
            }
        }

        return title;
    }

    protected void showDetailsDialog(String title) {
        super.onPostExecute(title);

        if (progressShown) {
            QixxitBookingOffersView.getLoadingIndicator(view).setVisibility(View.GONE);

            QixxitBookingOffersView.enableViewsIn(view, (ViewGroup) QixxitBookingOffersView.getBookingData(view).getContentView());
        }

        // The dialog opens only for a non-null text and while the booking page is still the top
        // page, or when no booking data exists, so a late result does not pop up over another
        // page.
        if (title != null && (QixxitBookingOffersView.getBookingData(view) == null || QixxitBookingOffersView.getBookingData(view) == QixxitBookingOffersView.getSession(view).getApp().getTopPage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(QixxitBookingOffersView.getSession(view).getContext());
            LayoutInflater inflater = LayoutInflater.from(QixxitBookingOffersView.getSession(view).getContext());
            View layout = inflater.inflate(R.layout.haf_ticket_information_dialog, null);
            TextView titleTextView = (TextView) layout.findViewById(R.id.haf_ticket_information_title);
            TextView message = (TextView) layout.findViewById(R.id.haf_ticket_information);

            titleTextView.setText(offer.getName());
            message.setText(title);
            builder.setTitle(R.string.haf_ticket_info_title).setCancelable(true).setView(layout).setPositiveButton(R.string.haf_myqixxit_settings_close, new OfferDetailsCloseListener(this));
            builder.create().show();
        }
    }
}
