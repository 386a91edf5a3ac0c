package de.rendavia.mticket.response;

import android.widget.Toast;

import de.talnolor.android.qixxit.R;

/**
 * Tells the user on the UI thread whether the feedback of the feedback dialog was sent.
 */
class FeedbackDialogResultRunnable implements Runnable {
    final RatingAndFeedbackDialogs helper;
    final boolean success;

    FeedbackDialogResultRunnable(RatingAndFeedbackDialogs helper, boolean success) {
        this.helper = helper;
        this.success = success;
    }

    @Override
    public void run() {
        QixxitToast.createToast(RatingAndFeedbackDialogs.screen.getContext(),
                success ? R.string.haf_feedback_done_dialog_title : R.string.haf_feedback_dialog_error,
                Toast.LENGTH_LONG).show();
    }
}
