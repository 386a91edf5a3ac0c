/*
 * Follows the same flow as the unregistered screen's more-tickets handler, but reads its booking,
 * parent request and context from a BookingSuccessScreen owner, pushing the overview above
 * owner.parentRequest with value 7.
 */
package de.rendavia.mticket.response;

import android.view.View;

class MoreTicketsOverviewListener   implements View.OnClickListener {
    final BookingSuccessScreen owner;
    MoreTicketsOverviewListener(BookingSuccessScreen owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        // isHvvBooking gates the advice check, and the short-circuit skips
        // BookingUtils.needsBookingAdvice when it is false.
        boolean isVrnBooking = owner.isHvvBooking && BookingUtils.needsBookingAdvice(owner.talnolorContext, owner.bookingModel.getPaymentInfo(), owner.bookingModel.getStatus());
        BookingOverviewScreen screen = new BookingOverviewScreen(owner.talnolorContext, owner.parentRequest, owner.bookingModel, owner.parentRequest, false, owner.bookingModel.getBookingDetails(), isVrnBooking, true);

        if (null != screen) {
            owner.talnolorContext.getApp().pushPageOnCurrentStack(screen, owner.parentRequest, 7);
        }
    }
}
