/*
 * Runs the whole booking on a background thread, reading and writing the shared state held in
 * BookingFlow. It first makes sure a payment token exists, then sends the booking request unless
 * the flow already holds a successful response. For successful mobile-ticket bookings made while
 * logged in, or for the HVV provider, it creates a cloud ticket and syncs routes. Whatever
 * happens, including an exception, it posts a BookingResultRunnable to the main looper, which
 * chooses between the success and error callbacks.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.BuchenCreditCard;
import de.talnolor.pojos.BuchungRequest;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;
import de.talnolor.pojos.DBBuchungRequest;
import de.talnolor.pojos.DBBuchungResponse;
import de.talnolor.pojos.HVVOrderThingy;
import de.talnolor.pojos.ReservationPreferences;
import de.talnolor.pojos.Traveler;

import java.util.Locale;

/**
 * Background task which performs the entire booking operation.
 */
class BookingTask implements Runnable {

    /**
     * This is shared with the UI side. The bookingResponse written into it survives this run, so
     * running again after a success does not book a second time.
     */
    final BookingFlow flow;

    BookingTask(BookingFlow flow) {
        this.flow = flow;
    }

    @Override
    public void run() {
        AbrufResponse motResponse = null;
        CloudTicketData ticketData = null;
        Exception exception = null;

        try {
            PaymentService paymentService = new PaymentService(flow.context);

            final UserProfile loggedInProfile = CloudAccount.getCurrentProfile();
            // The profile token is null when there is no current profile, and it is only used when
            // saving payment for a round trip.
            final String profileKey =
                    (loggedInProfile != null) ? loggedInProfile.getUserToken() : null;

            BookingUtils.syncBookingData(flow.booking, true, CloudAccount.getCurrentProfile(), true, flow.context, true);

            // No payment token yet: save the payment data
            String paymentToken = flow.booking.getIssuer();
            // A token already stored on the booking (getIssuer) is reused. Otherwise the payment
            // is saved, and the profile key is passed only for round trips, with null for all
            // other bookings.
            if (TextUtils.isEmpty(paymentToken)) {
                paymentToken = paymentService.savePayment(flow.booking,
                        flow.booking.isRoundTrip() ? profileKey : null);
            }

            // Book only if there is no successful booking yet:
            if (flow.bookingResponse == null || flow.bookingResponse.getRC() != 0) {
                // If saving produced no token, no request is sent. A response is built with RC 10
                // and a localized message, so the result runnable takes the error path because RC
                // is not 0.
                if (TextUtils.isEmpty(paymentToken)) {
                    flow.bookingResponse = flow.providerConfig != null
                            ? flow.providerConfig.newBookingResponse()
                            : new DBBuchungResponse();
                    flow.bookingResponse.setRC(10);
                    flow.bookingResponse.setRM(flow.context.getApp().getResources()
                            .getString(R.string.haf_booking_token_error));
                } else {
                    // Reached only with a non-empty token, which buildRequest copies into both the
                    // request and the credit card object.
                    BuchungRequest bookingRequest = buildRequest(paymentToken);
                    flow.bookingResponse =
                            ProxyApiClient.getInstance().booking(flow.context, flow.providerConfig, bookingRequest);
                }
            }

            // Pauses half a second before the ticket step. An interrupt is ignored and the run
            // simply continues.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // don't care.
            }

            // Create cloud ticket from mot data:
            if ((CloudAccount.isLoggedIn() ||
                    ProviderConfig.hvvVendorCode.equals(flow.providerConfig.getLabel()))
                    && flow.bookingResponse != null && flow.bookingResponse.getRC() == 0
                    && flow.bookingResponse.isMot()) {
                // Reached only when the user is logged in or the provider label is HVV, and the
                // booking returned RC 0 with isMot set. The DB label fetches tickets into
                // motResponse. The HVV label only registers the bookings, leaving motResponse
                // null. Any other label reaches createCloudTicket with a null motResponse.
                if (flow.booking.getBookingDetails().getLabel().equals(ProviderConfig.dbVendorCode)) {
                    // DB ticket:
                    motResponse = BookingUtils.retrieveTickets(flow.context,
                            flow.bookingResponse.getOrderId(),
                            flow.bookingResponse.getTransactionNumber());
                } else if (flow.booking.getBookingDetails().getLabel().equals(ProviderConfig.hvvVendorCode)) {
                    // HVV ticket:
                    BookingUtils.registerHvvBookings(flow.context, flow.bookingResponse.getTicketBookings());
                }
                // ticketData is set only here, so an exception thrown earlier leaves it null,
                // which counts as an error for logged-in users.
                ticketData = BookingUtils.createCloudTicket(motResponse, flow.booking, flow.context, flow.bookingResponse, true);
                syncTickets();
            }
        } catch (Exception e) {
            // The exception is stored instead of rethrown, so a result is dispatched even when
            // booking or ticket creation fails part way.
            exception = e;
        }

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // don't care.
        }
        // This passes the flow field, not a local copy, so a response kept from an earlier run is
        // reported again when this run skipped booking.
        dispatchResult(flow.bookingResponse, motResponse, ticketData, exception);
    }

    private void syncTickets() {
        // The two conditions reduce to this: the user is logged in, or the label is HVV and the
        // current profile does not yet hold a journey with this payment info id. The second case
        // keeps a logged-out HVV booking from being saved twice.
        if ((CloudAccount.isLoggedIn() ||
                ProviderConfig.hvvVendorCode.equals(flow.providerConfig.getLabel()))
                && (CloudAccount.isLoggedIn() || !CloudAccount.getCurrentProfile()
                .hasJourney(flow.booking.getPaymentInfo().getId()))) {
            ConnectionParser.applyGisRoutes(flow.booking.getPaymentInfo(), new TalnolorHttpClient(flow.context), flow.context);

            // Note the argument order: the invoice's target location is passed before its start
            // location.
            CloudAccount.getCurrentProfile().saveRoute(flow.booking.getInvoice().getTargetLocation(),
                    flow.booking.getInvoice().getStartLocation(), flow.booking.getPaymentInfo());

            // A logged-out profile is synced explicitly here, while a logged-in one is not synced
            // by this method.
            if (!CloudAccount.isLoggedIn()) {
                CloudAccount.getCurrentProfile().sync();
            }
        }
    }

    private void dispatchResult(BuchungResponse bookingResponse,
                                AbrufResponse abrufResponse,
                                CloudTicketData ticketData,
                                Exception exception) {
        // The handler is bound to the main looper, so the flow callbacks run on the UI thread even
        // though this method runs on the booking thread.
        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(
                new BookingResultRunnable(this, bookingResponse, ticketData, abrufResponse, exception));
    }

    private BuchungRequest buildRequest(String paymentToken) {
        BuchungRequest request;
        // The provider config decides the concrete request type, and a DB request is the fallback
        // when no config is set.
        if (flow.providerConfig != null) {
            request = flow.providerConfig.newBookingRequest();
        } else {
            request = new DBBuchungRequest();
        }
        request.setOffersToken(flow.booking.getRoute());

        request.setTravelerList(flow.booking.getTravelers());
        // Creates one HVV order per traveler, in the same order as getTravelers. Each order
        // carries that traveler's name plus the booking's shared offer and language.
        HVVOrderThingy[] hvvorders = new HVVOrderThingy[flow.booking.getTravelers().size()];
        int counter = 0;
        for (Traveler traveler : flow.booking.getTravelers()) {
            HVVOrderThingy hvvorder = new HVVOrderThingy();
            hvvorder.setFirstName(traveler.getFirstName());
            hvvorder.setLastName(traveler.getLastName());
            hvvorder.setOffer(flow.booking.getOffer());
            hvvorder.setCtxRecon(flow.booking.getLanguage());
            hvvorders[counter++] = hvvorder;
        }
        request.setHVVOrders(hvvorders);
        request.setOffer(flow.booking.getOffer());
        request.setSchedule(flow.booking.getSchedule());
        // A paid booking with preferences copies area and coach type, and converts the seat
        // location. It asks to cancel on a failed reservation only when the booking is not
        // confirmed. It then clears the confirmed flag, so a later build requests cancellation
        // unless something sets the flag again.
        if (flow.booking.isPaid() && flow.booking.getPreferences() != null) {
            ReservationPreferences reservationPreferences = flow.booking.getPreferences();
            ReservationPreferences r = new ReservationPreferences();
            r.setArea(reservationPreferences.getArea());
            r.setCoachType(reservationPreferences.getCoachType());
            r.setLocation(BookingUtils.convertSeatType(flow.context.getContext(),
                    reservationPreferences.getLocation(), false));
            request.setReservationPreferences(r);
            request.setReservationOutward(true);
            request.setCancelRequestIfReservationFails(!flow.booking.isConfirmed());
            flow.booking.setConfirmed(false);
        } else if (flow.booking.isPaid()) {
            // A paid booking without preferences still reserves outward but never asks for
            // cancellation on failure.
            request.setReservationOutward(true);
            request.setCancelRequestIfReservationFails(false);
        } else {
            // An unpaid booking requests no outward reservation.
            request.setReservationOutward(false);
        }
        request.setOrderCustomer(flow.booking.getCustomer());

        BuchenCreditCard creditCard = new BuchenCreditCard();
        // With a token, only the token and code are sent. Without one, the raw card fields are
        // filled from the booking instead.
        if (!TextUtils.isEmpty(paymentToken)) {
            creditCard.setPaymentToken(paymentToken);
            creditCard.setCode(flow.booking.getStartDate());
            request.setPaymentToken(paymentToken);
            request.setPaymentCode(flow.booking.getStartDate());
        } else {
            creditCard.setCode(flow.booking.getStartDate());
            request.setPaymentCode(flow.booking.getStartDate());
            creditCard.setNumber(flow.booking.getArrival());
            creditCard.setVendorCode(flow.booking.getBookingNumber());
            // The two values are zero-padded to four and two digits. For example, 12 and 3 give
            // "001203".
            creditCard.setValidUntil(String.format(Locale.US, "%04d%02d", flow.booking.getQuota(), flow.booking.getTravelerCount()));
        }
        request.setCreditCard(creditCard);
        request.setBonusCard(flow.booking.getDeparture());

        if (request.getOrderCustomer() != null) {
            // The list is cleared first, so repeated builds on the same customer object do not
            // pile up names.
            request.getOrderCustomer().getMrns().clear();
            request.getOrderCustomer().setMrn(flow.booking.getOffer().requiresUserNames());
            // Add additional traveler only if required:
            if (flow.booking.getOffer().requiresUserNames()  && flow.booking.getTravelers().size() > 1) {
                // The loop starts at index 1, so the first traveler is left out. For example,
                // three travelers add two names in "First Last" form.
                for (int i = 1; i < flow.booking.getTravelers().size(); i++) {
                    Traveler customer = flow.booking.getTravelers().get(i);
                    request.getOrderCustomer().getMrns().add(customer.getFirstName() + " " + customer.getLastName());
                }
            }
        }

        request.setEnableCRM(flow.booking.isRefundable());
        // Building a request for HVV while logged in also stores the CRM agreement flag as "1" in
        // the "firststart" store.
        if (ProviderConfig.hvvVendorCode.equalsIgnoreCase(
                flow.providerConfig.getLabel()) && CloudAccount.isLoggedIn()) {
            RecordStoreCache.open(flow.context, "firststart").
                    putString("HvvCRMDataAgreement", "1");
        }

        return request;
    }

}
