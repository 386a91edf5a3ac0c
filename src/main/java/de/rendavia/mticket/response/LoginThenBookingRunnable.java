/*
 * Holds every argument of BookingTracker.openBooking so the booking can continue after the wait
 * screen finishes. When run, it flags the current user's PAY data as changed in the cloud sync
 * manager and then re-enters the fallback chain with the unchanged arguments.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

final class LoginThenBookingRunnable implements Runnable {

    final TalnolorContext host;
    final BaseScreenFragment responder;
    final View anchorView;
    final Trip connection;
    final Bundle bundle;
    final View storeLayout;
    final ScrollView scrollView;
    final ConnectionDetailsFragment booking;
    final JourneyRequest filter;

    LoginThenBookingRunnable(final TalnolorContext host,
                             final BaseScreenFragment responder,
                             final View anchorView,
                             final Trip connection,
                             final Bundle bundle,
                             final View storeLayout,
                             final ScrollView scrollView,
                             final ConnectionDetailsFragment booking,
                             final JourneyRequest filter) {
        this.host = host;
        this.responder = responder;
        this.anchorView = anchorView;
        this.connection = connection;
        this.bundle = bundle;
        this.storeLayout = storeLayout;
        this.scrollView = scrollView;
        this.booking = booking;
        this.filter = filter;
    }

    @Override
    public void run() {
        // Precondition: a current profile must exist when this runs, as openBooking checked before
        // pushing the wait screen.
        String userId = CloudAccount.getCurrentProfile().getUserId();
        // This happens first, before any booking screen is built from the provider data.
        CloudSyncManager.getInstance(host).markChanged(userId, PaymentType.PAY);
        BookingTracker.openBookingOrFallback(host, responder, anchorView, connection, bundle, storeLayout, scrollView, booking, filter);
    }

}
