/*
 * Handles a click on the abort button by sending the back command to the feedback screen, the same
 * path the action bar back button takes.
 */
package de.rendavia.mticket.response;

import android.view.View;

class FeedbackAbortClickListener implements View.OnClickListener {

    final PreBookingFeedbackScreen screen;

    FeedbackAbortClickListener(PreBookingFeedbackScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        screen.onAction(ResponsePage.backCommand, screen);
    }

}
