/*
 * Shows the feedback send result on the main thread. On success it shows a long toast and
 * navigates back. On failure it shows an error toast and leaves the form open.
 */
package de.rendavia.mticket.response;

import android.widget.Toast;

import de.talnolor.android.qixxit.R;

class FeedbackResultRunnable implements Runnable {

    final PreBookingFeedbackScreen screen;
    final boolean success;

    FeedbackResultRunnable(PreBookingFeedbackScreen screen, boolean success) {
        this.screen = screen;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            QixxitToast.createToast(screen.talnolorContext.getContext(),
                    R.string.haf_feedback_done_dialog_title, Toast.LENGTH_LONG).show();
            // Success leaves the screen through the same back command that abort uses.
            screen.onAction(
                    ResponsePage.backCommand, screen);
        } else {
            QixxitToast.createToast(screen.talnolorContext.getContext(),
                    R.string.haf_feedback_dialog_error, Toast.LENGTH_LONG).show();
        }
    }

}
