/*
 * Opens the booking overview for the screen's booking when the more-tickets button is pressed,
 * pushing it above the route with stack value 7.
 */
package de.rendavia.mticket.response;

import android.view.View;

class MoreTicketsClickListener  implements View.OnClickListener {
    final UnregisteredBookingSuccessScreen screen;
    MoreTicketsClickListener(UnregisteredBookingSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Advice is asked for only for tickets flagged isMotTicket, and the && skips
        // BookingUtils.needsBookingAdvice for all others.
        boolean needsAdvice = screen.isMotTicket && BookingUtils.needsBookingAdvice(screen.talnolorContext, screen.booking.getPaymentInfo(), screen.booking.getStatus());
        BookingOverviewScreen overviewScreen = new BookingOverviewScreen(screen.talnolorContext, screen.route, screen.booking, screen.route, false, screen.booking.getBookingDetails(), needsAdvice, true);

        if (null != overviewScreen) {
            screen.talnolorContext.getApp().pushPageOnCurrentStack(overviewScreen, screen.route, 7);
        }
    }
}
