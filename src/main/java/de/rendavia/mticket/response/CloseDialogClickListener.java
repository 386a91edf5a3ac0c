package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * "No" in the feedback dialog: a feedback dialog opened from the rating dialog goes back to it.
 */
class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final RatingAndFeedbackDialogs helper;
    final boolean fromRating;

    CloseDialogClickListener(RatingAndFeedbackDialogs helper, boolean fromRating) {
        this.helper = helper;
        this.fromRating = fromRating;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fromRating) {
            helper.showRatingDialog();
        }
    }
}
