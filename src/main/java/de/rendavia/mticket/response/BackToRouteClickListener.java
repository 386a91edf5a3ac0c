/*
 * Handles the back-to-route button. It records a tracking event whose name and single extra both
 * use the same key, then pushes the screen's route page back onto the current stack with value 9.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.HashMap;

class BackToRouteClickListener implements View.OnClickListener {
    final UnregisteredBookingSuccessScreen screen;

    BackToRouteClickListener(UnregisteredBookingSuccessScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("routeoverview_booking", "routeoverview_booking");
        screen.trackEvent("routeoverview_booking", null, null, extras);

        screen.talnolorContext.getApp().pushPageOnCurrentStack(screen.route, screen.route, 9);
    }
}
