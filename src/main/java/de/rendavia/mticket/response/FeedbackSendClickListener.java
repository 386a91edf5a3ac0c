/*
 * Handles a click on the send button by starting a background thread that sends the mail and
 * message fields as feedback.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.TextView;

class FeedbackSendClickListener implements View.OnClickListener {

    final PreBookingFeedbackScreen screen;
    final TextView messageView;
    final TextView mailView;

    FeedbackSendClickListener(final PreBookingFeedbackScreen screen,
                                         TextView mailView,
                                         TextView messageView) {
        this.screen = screen;
        this.mailView = mailView;
        this.messageView = messageView;
    }

    @Override
    public void onClick(View v) {
        // Each click starts a new thread, which keeps the network request in FeedbackSendTask off
        // the main thread.
        new Thread(new FeedbackSendTask(this)).start();
    }

}
