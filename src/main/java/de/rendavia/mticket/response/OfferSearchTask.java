/*
 * Runs the offer search for the booking view and renders the results as selectable ticket rows.
 * onPreExecute clears the previous results, validates traveller ages and starts the loading
 * animation. searchOffers sends the search in the background and, for ticket-only searches,
 * prefetches and caches each offer's conditions. showResults builds the rows and may add a
 * comparison row, or it opens an offline or booking error dialog. The error and ready fields carry
 * state from the background step to the UI steps, and the dialogs hand control to
 * RetryClickListener, TravellerChoiceListener or NavigateBackListener.
 */
package de.rendavia.mticket.response;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingOffersView;
import de.talnolor.pojos.AngebotsdetailsRequest;
import de.talnolor.pojos.AngebotsdetailsResponse;
import de.talnolor.pojos.AngebotssucheResponse;
import de.talnolor.pojos.Offer;
import de.talnolor.pojos.Schedule;

import java.util.ArrayList;
import java.util.List;

public class OfferSearchTask extends AsyncTask<Void, Void, AngebotssucheResponse> {
    /**
     * Exception caught in searchOffers; a RequestException here makes showResults offer a retry
     * instead of rendering.
     */
    private Exception error;
    /**
     * Result of the age validation in onPreExecute; when false, searchOffers sends nothing and
     * returns null.
     */
    private boolean ready;
    final QixxitBookingOffersView view;
    /**
     * Passed to the age validation and on to the retry listener, which starts the next search with
     * it.
     */
    private boolean retryAllowed;

    @Override
    protected AngebotssucheResponse doInBackground(Void[] params) {
        return searchOffers(params);
    }

    @Override
    protected void onPostExecute(AngebotssucheResponse result) {
        showResults(result);
    }

    public OfferSearchTask(QixxitBookingOffersView view, boolean retryAllowed) {
        this.view = view;
        this.retryAllowed = retryAllowed;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (QixxitBookingOffersView.getLoadingListener(view) != null) {
            // Reports false to the listener at the start of every search; showResults may later
            // report true.
            QixxitBookingOffersView.getLoadingListener(view).onResult(false);
        }

        if (QixxitBookingOffersView.getPricesLayout(view) != null) {
            QixxitBookingOffersView.getPricesLayout(view).removeAllViews();
        }

        if (view.findViewById(R.id.ticket_empty) != null) {
            view.findViewById(R.id.ticket_empty).setVisibility(View.GONE);
        }

        if (QixxitBookingOffersView.getReservationView(view) != null) {
            QixxitBookingOffersView.getReservationView(view).setVisibility(View.GONE);
        }

        QixxitBookingOffersView.setOfferItems(view, new ArrayList<TicketRadioView>());
        ready = QixxitBookingOffersView.getTravellersView(view).validateAges(QixxitBookingOffersView.getScrollView(view), retryAllowed);

        QixxitBookingOffersView.getLoadingImage(view).setVisibility(View.VISIBLE);
        QixxitBookingOffersView.getLoadingImage(view).startAnimation(QixxitBookingOffersView.getLoadingAnimation(view));
    }

    protected AngebotssucheResponse searchOffers(Void... params) {

        // The request is built even when validation failed, but it is sent only when ready is
        // true.
        QixxitBookingOffersView.buildSearchRequestFor(view);

        try {
            if (ready) {
                view.detailsByOffer.clear();

                AngebotssucheResponse response = ProxyApiClient.getInstance().offerSearch(QixxitBookingOffersView.getSession(view), QixxitBookingOffersView.getOfferSearch(view), QixxitBookingOffersView.getSearchRequest(view));

                // Details are prefetched only when no offer search object exists or it is
                // ticket-only.
                if (response != null && (QixxitBookingOffersView.getOfferSearch(view) == null || QixxitBookingOffersView.getOfferSearch(view).isTicketsOnly())) {
                    for (Offer offer : response.getOffers()) {
                        Schedule schedule = null;
                        // Picks the schedule whose id matches the offer's first referenced
                        // schedule; with several matches the last one wins, and with none the
                        // schedule stays null.
                        for (Schedule s : response.getSchedules()) {
                            if (s.getId().equals(offer.getRefSchedule().get(0)))
                                schedule = s;
                        }

                        AngebotsdetailsRequest request = new AngebotsdetailsRequest();
                        request.setOffer(offer);
                        request.setSchedule(schedule);
                        request.setOffersToken(response.getOffersToken());
                        request.setTravelerList(QixxitBookingOffersView.getSearchRequest(view).getTravelerList());
                        AngebotsdetailsResponse detailsResponse = ProxyApiClient.getInstance().offerDetails(QixxitBookingOffersView.getSession(view), request);
                        if (detailsResponse != null) {
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; i < detailsResponse.getOfferDetails().getOfferSegementList().size(); i++) {
                                buffer.append(detailsResponse.getOfferDetails().getOfferSegementList().get(i).getOfferConditions());
                                if (i < detailsResponse.getOfferDetails().getOfferSegementList().size() - 1) {
                                    buffer.append("\n");
                                }
                            }

                            // Stores the newline-joined conditions on the offer, so
                            // OfferDetailsTask later finds them cached and skips its own request.
                            offer.setDetailInformation(buffer.toString());
                            view.detailsByOffer.put(offer, detailsResponse);
                        }
                    }
                }

                return response;
            }
        } catch (Exception ex) {
            error = ex;
        }

        return null;
    }

    protected void showResults(AngebotssucheResponse response) {
        super.onPostExecute(response);

        // Integer.MAX_VALUE marks that the offer index lies outside the trip model's sections, so
        // there is no comparison value.
        int offered = Integer.MAX_VALUE;
        if (QixxitBookingOffersView.getOfferIndex(view) >= 0 && QixxitBookingOffersView.getOfferIndex(view) < QixxitBookingOffersView.getTripModel(view).getSectionCount())
            offered = QixxitBookingOffersView.getTripModel(view).getIdAt(QixxitBookingOffersView.getOfferIndex(view));
        boolean taken = false;

        // Three outcomes: a RequestException opens the offline dialog. With no error, a null
        // response, result code 0, or one of two other codes (when comparison is enabled and an
        // offered value is known) renders the offers. Everything else, including any other
        // exception, opens the booking error dialog.
        if (error != null && error instanceof RequestException) {
            showOfflineDialog(retryAllowed);
        } else if (error == null && (response == null || response.getRC() == 0 || (QixxitBookingOffersView.getTravellersView(view).isComparisonEnabled() && (response.getRC() == 40401 || response.getRC() == 20059) && offered != Integer.MAX_VALUE))) {
            // A null response takes the render branch but builds nothing; this is the case when
            // age validation failed.
            if (QixxitBookingOffersView.getPricesLayout(view) != null && response != null) {
                int lowest = Integer.MAX_VALUE;
                for (Offer offer : response.getOffers()) {
                    // Tracks the cheapest offer price; with no offers it stays Integer.MAX_VALUE.
                    lowest = Math.min(lowest, offer.getPrice());

                    Schedule schedule = null;
                    for (Schedule s : response.getSchedules()) {
                        if (s.getId().equals(offer.getRefSchedule().get(0)))
                            schedule = s;
                    }

                    addOfferView(offer, schedule, response.getOffersToken());
                }

                QixxitBookingOffersView.setContextToken(view, response.getOffersToken());

                    // Adds a comparison row when the offered value is positive and below every
                    // offer price, comparison is enabled and the search is not for the configured
                    // vendor code. For example, offered 1500 against prices 1900 and 2100 gives a
                    // lowest price of 1900, so the row is added and checked.
                    if (offered < Integer.MAX_VALUE && offered > 0 && (QixxitBookingOffersView.getOfferSearch(view) == null || !ProviderConfig.dbVendorCode.equalsIgnoreCase(QixxitBookingOffersView.getOfferSearch(view).getLabel())) && QixxitBookingOffersView.getTravellersView(view).isComparisonEnabled() && offered < lowest && QixxitBookingOffersView.getPricesLayout(view) != null) {
                        boolean isHttpUrl = false;

                        String label = QixxitBookingOffersView.getTripModel(view).getCodeAt(QixxitBookingOffersView.getOfferIndex(view));
                        // The trip's code is used as the label only when it is non-empty and the
                        // session can handle it as a URI; otherwise the end name is shown.
                        if (label != null && label.length() > 0 && TalnolorUtils.canHandleUri(QixxitBookingOffersView.getSession(view), QixxitBookingOffersView.getTripModel(view).getCodeAt(QixxitBookingOffersView.getOfferIndex(view)))) {
                            isHttpUrl = true;
                        } else {
                            label = QixxitBookingOffersView.getTripModel(view).getEndNameAt(QixxitBookingOffersView.getOfferIndex(view));
                        }
                        Log.d("Talnolor Log", label);
                        TicketRadioView ticketRadioView = new TicketRadioView(QixxitBookingOffersView.getSession(view), offered, label, isHttpUrl, view);
                        // Unchecks all offer rows so the comparison row is the only selected one.
                        for (TicketRadioView v : (List<TicketRadioView>) QixxitBookingOffersView.getOfferItems(view))
                            v.setChecked(false);

                        ticketRadioView.setChecked(true);
                        QixxitBookingOffersView.getPricesLayout(view).addView(ticketRadioView.getView());
                        QixxitBookingOffersView.getOfferItems(view).add(ticketRadioView);
                        // Marks that the comparison row was chosen, which suppresses the success
                        // callback below.
                        taken = true;
                    } else if (!QixxitBookingOffersView.getOfferItems(view).isEmpty()) {
                        // Without a comparison row, the first offer row becomes the selected one.
                        for (TicketRadioView v : (List<TicketRadioView>) QixxitBookingOffersView.getOfferItems(view))
                            v.setChecked(false);

                        ((TicketRadioView) QixxitBookingOffersView.getOfferItems(view).get(0)).setChecked(true);
                    } else {
                        // Shows the empty-result marker when the response has no offer list or an
                        // empty one.
                        if (response.getOffers() == null || (response.getOffers().size() == 0 && view.findViewById(R.id.ticket_empty) != null)) {
                            view.findViewById(R.id.ticket_empty).setVisibility(View.VISIBLE);
                        }
                    }
            }
        } else {
            showBookingError(response);
        }

        if (QixxitBookingOffersView.getHeaderView(view) != null) {
            if (QixxitBookingOffersView.getTravelers(view).size() > 1)
                QixxitBookingOffersView.getHeaderView(view).setText(R.string.haf_ticket_tarifs_header_multiple_travellers);
            else
                QixxitBookingOffersView.getHeaderView(view).setText(R.string.haf_ticket_tarifs_header);
        }

        // Success is reported only when offers arrived and no comparison row was selected.
        if (QixxitBookingOffersView.getLoadingListener(view) != null && !taken && response != null && !response.getOffers().isEmpty()) {
            QixxitBookingOffersView.getLoadingListener(view).onResult(true);
        }

        // The loading animation is stopped on every path, including errors.
        QixxitBookingOffersView.getLoadingImage(view).clearAnimation();
        QixxitBookingOffersView.getLoadingImage(view).setVisibility(View.GONE);
    }

    /**
     * Creates a row for one offer with its matched schedule, the current traveller list and the
     * offers token, and appends it to both the prices layout and the row list; without a prices
     * layout nothing happens.
     */
    private void addOfferView(Offer offer, Schedule schedule, String offerToken) {
        if (QixxitBookingOffersView.getPricesLayout(view) != null) {
            TicketRadioView ticketRadioView = new TicketRadioView(QixxitBookingOffersView.getSession(view), offer, schedule, QixxitBookingOffersView.getSearchRequest(view).getTravelerList(), offerToken, view);
            QixxitBookingOffersView.getPricesLayout(view).addView(ticketRadioView.getView());
            QixxitBookingOffersView.getOfferItems(view).add(ticketRadioView);
        }
    }

    /**
     * Two-button offline dialog: RetryClickListener restarts the search on the first entry and
     * pushes the booking data page on any other.
     */
    private void showOfflineDialog(boolean retryAllowed) {
        final int[] buttonIds = new int[]{R.string.haf_booking_error_offline_retry, R.string.haf_button_abort};

        new MessageItemsDialog(QixxitBookingOffersView.getSession(view), R.string.haf_booking_connection_error_title, R.string.haf_booking_error_offline, buttonIds, new RetryClickListener(this, retryAllowed)).getDialog().show();
    }

    private void showBookingError(AngebotssucheResponse response) {
        // Result code 40081 gets a three-button dialog whose choice TravellerChoiceListener
        // applies to the traveller list. Every other failure shows the server message, or an empty
        // one when there is no response, with a single close entry.
        if (response != null && response.getRC() == 40081) {
            final int[] buttonIds = new int[]{R.string.haf_booking_error_bc_single, R.string.haf_booking_error_bc_only_one, R.string.haf_myqixxit_settings_close};

            QixxitBookingOffersView.getBookingData(view).trackEvent("QIXXIT_DE_DE_AD_Fehler_BuchungRabatt", "QIXXIT_DE_DE_AD_Fehler");

            new MessageItemsDialog(QixxitBookingOffersView.getSession(view), R.string.haf_booking_error_bc_title, R.string.haf_booking_error_bc_message, buttonIds, new TravellerChoiceListener(this)).getDialog().show();
        } else {
            QixxitBookingOffersView.getBookingData(view).trackEvent("QIXXIT_DE_DE_AD_Fehler_BuchungZahlung", "QIXXIT_DE_DE_AD_Fehler");

            final int[] buttonIds = new int[]{R.string.haf_myqixxit_settings_close};
            String message = response != null ? response.getRM() : "";
            new MessageItemsDialog(QixxitBookingOffersView.getSession(view), R.string.haf_error, message, buttonIds, new NavigateBackListener(this)).getDialog().show();
        }
    }
}
