/*
 * Opens connection details for the journey behind a ticket's route button. It builds a journey
 * request from the journey's departure and arrival locations, loads the stored trip, and pushes a
 * details page that gets whatever page was on top at the time of the tap.
 */
package de.rendavia.mticket.response;

import android.view.View;

class TicketRouteClickListener implements View.OnClickListener {

    final MobileTicketScreen screen;
    private Journey route;

    TicketRouteClickListener(MobileTicketScreen screen, Journey sc) {
        this.screen = screen;
        this.route = sc;
    }

    @Override
    public void onClick(View v) {
        JourneyRequest request = new JourneyRequest(route.getDepartureLocation(),
                route.getArrivalLocation(), new DateTimeUtil());
        BaseScreenFragment nextScr = this.screen.talnolorContext.getApp()
                .getTopPage();
        Trip originalTrip = route.loadConnection(this.screen.talnolorContext);
        // When the stored trip can't be loaded, the tap does nothing.
        if (originalTrip != null) {
            this.screen.talnolorContext.getApp().pushPageOnCurrentStack(
                    new ConnectionDetailsFragment(this.screen.talnolorContext, originalTrip,
                            nextScr, request, 0), null, 7);
        }
    }

}
