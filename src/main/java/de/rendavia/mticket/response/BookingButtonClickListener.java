/*
 * Handles a tap on a booking button. An unbooked car or HVV booking is not opened here. For a
 * logged-in user the route is saved and a hint toast is shown instead. In every other case the
 * booking is recorded, a single-ticket advice dialog may appear, and the booking flow is opened
 * through BookingTracker.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;

class BookingButtonClickListener implements View.OnClickListener {
    final ConnectionDetailsFragment owner;
    final boolean isCarBooking;
    final boolean isBooked;
    final Trip connection;
    final boolean isHvvBooking;
    final Bundle extras;

    BookingButtonClickListener(ConnectionDetailsFragment owner, boolean isCarBooking, boolean isBooked, Trip connection, boolean isHvvBooking, Bundle extras) {
        this.owner = owner;
        this.isCarBooking = isCarBooking;
        this.isBooked = isBooked;
        this.connection = connection;
        this.isHvvBooking = isHvvBooking;
        this.extras = extras;
    }

    @Override
    public void onClick(View v) {
        // The car check comes first, so a button flagged as both car and HVV takes the car path.
        if (this.isCarBooking && !this.isBooked) {
            if (CloudAccount.isLoggedIn()) {
                // The route is saved only if the profile has no journey with this connection's
                // source, so a repeated tap does not save it again.
                if (!CloudAccount.getCurrentProfile().hasJourney(this.connection.getSource())) {
                    this.owner.saveRoute();
                }
                Toast.makeText(this.owner.talnolorContext.getContext(), R.string.haf_conndetails_book_car2go_pre, 0).show();
                return;
            }
            // An anonymous user gets only a long toast (duration 1), and nothing is saved.
            Toast.makeText(this.owner.talnolorContext.getContext(), R.string.haf_conndetails_book_car2go_pre_anonymous, 1).show();
        } else if (this.isHvvBooking && !this.isBooked) {
            if (CloudAccount.isLoggedIn()) {
                if (!CloudAccount.getCurrentProfile().hasJourney(this.connection.getSource())) {
                    this.owner.saveRoute();
                }
                Toast.makeText(this.owner.talnolorContext.getContext(), R.string.haf_conndetails_book_hvv_pre, 0).show();
                return;
            }
            Toast.makeText(this.owner.talnolorContext.getContext(), R.string.haf_conndetails_book_hvv_pre_anonymous, 1).show();
        } else {
            BookingTracker.trackBooking(this.owner, this.extras);
            ConnectionDetailsFragment trackIn = this.owner;
            // The tracking target is the parent screen when that screen is itself a
            // ConnectionDetailsFragment; otherwise it is this fragment.
            if (!(this.owner.parentScreen == null || !(this.owner.parentScreen instanceof ConnectionDetailsFragment))) {
                trackIn = (ConnectionDetailsFragment) this.owner.parentScreen;
            }
            // The advice dialog appears for an HVV booking with more than one traveler while the
            // advice is still wanted. Showing the dialog does not block, so openBooking below runs
            // at once.
            if (this.isHvvBooking && BookingUtils.needsSingleTicketAdvice(this.owner.talnolorContext) && BookingUtils.getTravelers(this.owner.talnolorContext).size() > 1) {
                SingleTicketDialogListener dialogListener = new SingleTicketDialogListener(this);
                new AlertDialog.Builder(this.owner.talnolorContext.getContext()).setTitle(R.string.haf_booking_hvv_singleticket_dialog_title).setMessage(R.string.haf_booking_hvv_singleticket_dialog_message).setNeutralButton(R.string.haf_booking_hvv_singleticket_dialog_neutral, dialogListener).setNegativeButton(R.string.haf_booking_hvv_singleticket_dialog_no, dialogListener).create().show();
            }
            BookingTracker.openBooking(this.owner.talnolorContext, this.owner, v, this.connection, this.extras, this.owner.bookingChoice, this.owner.scrollView, trackIn, this.owner.request);
        }
    }
}
