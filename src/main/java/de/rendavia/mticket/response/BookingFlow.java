package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;

/**
 * The booking in progress: a wait screen that runs {@link BookingTask} once and, when the task
 * reports back, opens the success screen, or shows the error and returns to the booking overview.
 */
public class BookingFlow extends BookingWaitScreen {

    final TalnolorContext context;
    final BookingData booking;
    final ProviderConfig providerConfig;

    /**
     * Written by BookingTask; a successful response is not booked again.
     */
    BuchungResponse bookingResponse;

    private final ConnectionDetailsFragment route;
    private final BookingProgressListener progressListener;

    BookingFlow(TalnolorContext context, BaseScreenFragment overviewScreen, BookingData booking,
                ConnectionDetailsFragment route, BookingProgressListener progressListener, ProviderConfig providerConfig) {
        super(context, overviewScreen, context.getContext().getString(R.string.haf_aw_moment));
        this.context = context;
        this.booking = booking;
        this.route = route;
        this.progressListener = progressListener;
        this.providerConfig = providerConfig;
        setCompletionAction(new BookingTask(this));
    }

    /**
     * Called on the main thread when the booking (and the ticket retrieval) succeeded.
     */
    void onBookingSuccess(BuchungResponse response, CloudTicketData ticket) {
        context.getApp().pushPageOnCurrentStack(new UnregisteredBookingSuccessScreen(context, route, booking, ticket, response), route, 7);
    }

    /**
     * Called on the main thread when the booking failed. After a failed booking with a reservation
     * the overview is told, so that the next attempt books even if no seat can be reserved.
     */
    void onBookingError(BuchungResponse response, AbrufResponse retrieval, Exception error) {
        String message = response != null && !TextUtils.isEmpty(response.getRM()) ? response.getRM()
                : context.getContext().getString(R.string.haf_error);
        if (booking.isPaid() && response != null && response.getRC() != 0) {
            progressListener.onProgress(100);
        }
        Toast.makeText(context.getContext(), message, Toast.LENGTH_LONG).show();
        context.getApp().pushPageOnCurrentStack(returnScreen, this, 9);
    }
}
