/*
 * Handles the book button on the overview screen: copies the current UI choices into the shared
 * booking data, hides the soft keyboard and then moves on. Reservation choices are applied first,
 * then travellers, then the quick-booking payment token, so bookingInfo is complete before the
 * confirmation dialog or the booking flow page gets it. With quick booking and confirmFirst set,
 * the dialog's listener continues to the flow; otherwise the flow page is pushed directly.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.talnolor.pojos.ReservationPreferences;

class BookButtonClickListener implements View.OnClickListener
{
    final BookingOverviewScreen screen;

    BookButtonClickListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }

    @Override
    public void onClick(View level)
    {
        // Check the reservation
        if (screen.reservationView != null)
        {
            // Only the first matching branch runs: choosing no alternative marks the booking
            // unpaid, choosing another alternative clears the preferences, and otherwise an
            // existing seat reservation is applied only while the view is in edit mode.
            if (screen.reservationView.isAlternativeNoneSelected())
            {
                screen.bookingInfo.setPaid(false);
            }
            else if (screen.reservationView.isAlternativeOtherSelected())
            {
                screen.bookingInfo.setPreferences((ReservationPreferences) null);
            }
            else if (!screen.reservationView.isQuickBookingMode() || screen.reservationView.isReservationSelected())
            {
                if (screen.bookingInfo.getSeatReservation() != null && screen.reservationView.isEditMode())
                {
                    screen.reservationView.applySelection(screen.bookingInfo, screen.bookingInfo.getSeatReservation());
                }
            }
        }
        if (screen.travellersView != null)
        {
            screen.travellersView.applyTravellers(screen.bookingInfo, !screen.forceOffers);
        }
        if (screen.quickBooking && screen.payMethodView != null)
        {
            screen.selectedPayment = screen.payMethodView.getStoredData();
            screen.bookingInfo.setIssuer(screen.selectedPayment != null ? screen.selectedPayment.getToken() : null);
        }
        // Hide Softkeyboard if neccessary
        InputMethodManager imm = (InputMethodManager) screen.talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(screen.overviewView.getWindowToken(), 0);
        }
        if (screen.quickBooking && screen.confirmFirst)
        {
            BookingUtils.showHvvBookingDialog(screen, screen.talnolorContext, screen.bookingInfo, new SkipAdviceDialogListener(screen));
        }
        else
        {
            screen.talnolorContext.getApp().pushPageOnCurrentStack(new BookingFlow(screen.talnolorContext, screen, screen.bookingInfo, screen.bookingParams, screen, screen.bookingKind), null, 7);
        }
    }
}
